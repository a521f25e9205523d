// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor (plain, for building and running the mod here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/**
 * Vanilla extends LevelAccessor; this stub extends only BlockGetter.
 */
public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel getLevel();

    RandomSource getRandom();

    boolean isEmptyBlock(BlockPos pos);

    boolean canSeeSky(BlockPos pos);

    int getBrightness(LightLayer layer, BlockPos pos);

    int getMaxLocalRawBrightness(BlockPos pos);

    boolean noCollision(Entity entity);

    boolean addFreshEntity(Entity entity);
}
