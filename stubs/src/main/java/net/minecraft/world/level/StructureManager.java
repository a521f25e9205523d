// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (plain, for building and running the mod here).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts;

    public StructureManager(List<StructureStart> starts) {
        this.starts = List.copyOf(starts);
    }

    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        Map<Structure, LongSet> result = new HashMap<>();
        // Vanilla reads the chunk's stored structure references; this stub matches any start whose
        // box overlaps this chunk's 16 by 16 column.
        int cx = pos.getX() >> 4 << 4, cz = pos.getZ() >> 4 << 4;
        for (StructureStart start : starts) {
            if (start.getBoundingBox().intersects(cx, cz, cx + 15, cz + 15)) {
                result.computeIfAbsent(start.getStructure(), s -> new LongOpenHashSet()).add(start.getChunkPos().pack());
            }
        }
        return result;
    }

    public StructureStart getStartForStructure(Structure structure, LevelChunk chunk) {
        for (StructureStart start : starts) {
            if (start.getStructure() == structure && start.getChunkPos().equals(chunk.getPos())) return start;
        }
        return null;
    }

    public List<StructureStart> starts() {
        return starts;
    }
}
