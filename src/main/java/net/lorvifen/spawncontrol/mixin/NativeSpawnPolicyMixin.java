package net.lorvifen.spawncontrol.mixin;

import net.lorvifen.spawncontrol.runtime.NativeSpawnPolicyService;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SpawnPlacements.class)
public abstract class NativeSpawnPolicyMixin {
    @Inject(method = "checkSpawnRules", at = @At("HEAD"), cancellable = true)
    private static <T extends net.minecraft.world.entity.Entity> void spawnControl$blockNative(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random, CallbackInfoReturnable<Boolean> result) {
        // Types set to BLOCK_NATIVE fail the vanilla check for natural spawns made outside a managed spawn.
        if (NativeSpawnPolicyService.shouldBlock(type, reason)) result.setReturnValue(false);
    }
}
