// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacements (plain, for building and running the mod here).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    static {
        // Only these nine types are registered here; any other type falls back to NO_RESTRICTIONS
        // and passes checkSpawnRules.
        for (EntityType<?> type : new EntityType<?>[] {EntityType.PIG, EntityType.COW, EntityType.SHEEP, EntityType.CHICKEN})
            register(type, SpawnPlacementTypes.ON_GROUND, SpawnPlacements::checkAnimalSpawnRules);
        for (EntityType<?> type : new EntityType<?>[] {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER, EntityType.SPIDER})
            register(type, SpawnPlacementTypes.ON_GROUND, SpawnPlacements::checkMonsterSpawnRules);
        register(EntityType.VILLAGER, SpawnPlacementTypes.ON_GROUND, (t, l, r, p, rnd) -> true);
    }

    private SpawnPlacements() {
    }

    public static void register(EntityType<?> type, SpawnPlacementTypes placement, SpawnPredicate rule) {
        if (DATA_BY_TYPE.putIfAbsent(type, new Data(placement, rule)) != null) throw new IllegalStateException("Duplicate spawn placement for " + type);
    }

    public static SpawnPlacementTypes getPlacementType(EntityType<?> type) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null ? SpawnPlacementTypes.NO_RESTRICTIONS : data.placement;
    }

    public static boolean isSpawnPositionOk(EntityType<?> type, ServerLevelAccessor level, BlockPos pos) {
        ServerLevel server = level.getLevel();
        return switch (getPlacementType(type)) {
            case ON_GROUND -> !server.isEmptyBlock(pos.below()) && server.getFluidState(pos.below()).isEmpty()
                    && server.isEmptyBlock(pos) && server.isEmptyBlock(pos.above());
            case IN_WATER, IN_LAVA -> !server.getFluidState(pos).isEmpty();
            case NO_RESTRICTIONS -> true;
        };
    }

    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        // Unlike Minecraft, which only tests the registered predicate here, this stub also checks
        // isSpawnPositionOk, which is skipped for SPAWNER spawns.
        return data == null || (reason == EntitySpawnReason.SPAWNER || isSpawnPositionOk(type, level, pos)) && data.rule.test(type, level, reason, pos, random);
    }

    public static boolean checkAnimalSpawnRules(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        ServerLevel server = level.getLevel();
        return server.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK) && Math.max(server.getBrightness(LightLayer.SKY, pos), server.getBrightness(LightLayer.BLOCK, pos)) > 8;
    }

    public static boolean checkMonsterSpawnRules(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        ServerLevel server = level.getLevel();
        // Unlike Minecraft, this ignores difficulty and the spawn reason, so spawner spawns still
        // need darkness.
        return server.getBrightness(LightLayer.BLOCK, pos) == 0 && server.getMaxLocalRawBrightness(pos) <= random.nextInt(8);
    }

    @FunctionalInterface
    public interface SpawnPredicate {
        boolean test(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    private record Data(SpawnPlacementTypes placement, SpawnPredicate rule) {
    }
}
