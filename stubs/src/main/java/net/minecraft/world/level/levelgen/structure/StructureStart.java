// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart (plain, for building and running the mod here).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public record StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox box) {
    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public BoundingBox getBoundingBox() {
        return box;
    }

    public boolean isValid() {
        return box != null;
    }
}
