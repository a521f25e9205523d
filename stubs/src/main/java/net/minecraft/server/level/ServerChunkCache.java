// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (plain, for building and running the mod here).
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerChunkCache {
    private static final int NATURAL_CAP = 10;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunkNow(x, z);
    }

    /** The game's natural spawn step, plain: monsters every tick, creatures every 400 ticks, one pack of a type from the
     *  biome's list near each player while the category has fewer than NATURAL_CAP mobs; each mob only where
     *  SpawnPlacements.checkSpawnRules says yes, 24 to 128 blocks from the players. */
    public void tick() {
        RandomSource random = level.getRandom();
        for (MobCategory category : new MobCategory[] {MobCategory.MONSTER, MobCategory.CREATURE}) {
            if (category == MobCategory.CREATURE && level.getGameTime() % 400L != 0L) continue;
            for (ServerPlayer player : List.copyOf(level.players())) {
                if (level.getAllEntities().stream().filter(e -> e.getType().getCategory() == category).count() >= NATURAL_CAP) break;
                int x = (int) Math.floor(player.getX()) + random.nextInt(257) - 128, z = (int) Math.floor(player.getZ()) + random.nextInt(257) - 128;
                List<EntityType<?>> mobs = level.getBiome(new BlockPos(x, 0, z)).value().getMobs(category);
                if (mobs.isEmpty()) continue;
                EntityType<?> type = mobs.get(random.nextInt(mobs.size()));
                for (int i = 0; i < 4; i++) {
                    int px = x + random.nextInt(6) - random.nextInt(6), pz = z + random.nextInt(6) - random.nextInt(6);
                    BlockPos pos = new BlockPos(px, level.getHeight(Heightmap.Types.WORLD_SURFACE, px, pz), pz);
                    if (level.isLoaded(pos) && level.players().stream().noneMatch(p -> p.distanceToSqr(px + 0.5, pos.getY(), pz + 0.5) < 24 * 24)
                            && SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, random)) type.spawn(level, pos, EntitySpawnReason.NATURAL);
                }
            }
        }
    }
}
