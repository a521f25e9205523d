/*
 * Hooks the end of neighbor block updates on a level. On the server side only, it passes the
 * position to SpawnerRuntime.neighbors so spawners can react to nearby block changes.
 */
package net.lorvifen.spawncontrol.mixin;

import net.lorvifen.spawncontrol.spawner.SpawnerRuntime;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.redstone.Orientation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Level.class)
public abstract class LevelSignalsMixin { // 隣接ブロック更新をスポナーに伝える
    
    @Inject(method = "updateNeighborsAt", at = @At("TAIL"))
    private void spawnControl$signal(BlockPos pos, Block block, Orientation orientation, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class isn't a Level subtype at
        // compile time. Client-side levels fail the check and are skipped.
        if ((Object) this instanceof ServerLevel level) SpawnerRuntime.neighbors(level, pos);
    }
}
