/*
 * Contract for spawn targets: prepare builds an entity that is not yet in the world, and the
 * default spawn inserts it. prepareEquipment and loadedBounds are helpers that implementations
 * call during prepare.
 */
package net.lorvifen.spawncontrol.runtime;

import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.scheduler.SpawnBudget;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.phys.AABB;

public interface SpawnTargetAdapter {
    default void prepareEquipment(Mob mob, SpawnProfile profile) {
        EquipmentService.apply(mob, profile.equipment);
    }

    /**
     * Checks that chunks are loaded across the box's corners; BlockPos.containing floors
     * fractional coordinates, so a box from 10.2 to 11.8 covers blocks 10 to 11.
     */
    static boolean loadedBounds(ServerLevel level, Entity entity) {
        AABB box = entity.getBoundingBox();
        return level.hasChunksAt(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ));
    }

    PreparedSpawn prepare(ServerLevel level, SpawnProfile profile, BlockPos pos, ServerPlayer owner,
                          SpawnBudget budget, SpawnGroupData groupData);

    /** Prepares the target, inserts it into the world and discards it again if insertion fails. */
    default SpawnAttemptResult spawn(ServerLevel level, SpawnProfile profile, BlockPos pos,
                                     ServerPlayer owner, SpawnBudget budget, SpawnGroupData groupData) {
        PreparedSpawn prepared = prepare(level, profile, pos, owner, budget, groupData);
        if (!prepared.success()) return SpawnAttemptResult.failure(prepared.error());
        Entity entity = prepared.entity();
        boolean inserted = false;
        try {
            // Registration happens before insertion so that any spawn the insertion triggers
            // already finds the entity counted. A failed or rejected insertion is undone in the
            // finally block.
            SpawnCounterService.markGenerated(entity, profile, profile.targetKey(),
                    owner == null ? null : owner.getUUID(), level.getGameTime());
            // addFreshEntity returning true is not enough: the entity must also not be removed,
            // and it must be the instance the level holds under its UUID.
            inserted = SpawnContext.call(profile.id, profile.targetKey(), () -> level.addFreshEntity(entity))
                    && !entity.isRemoved() && level.getEntity(entity.getUUID()) == entity;
            return inserted ? SpawnAttemptResult.success(entity.getUUID().toString(), prepared.spawnData())
                    : SpawnAttemptResult.failure("world rejected entity insertion");
        } finally {
            if (!inserted) { SpawnCounterService.unregister(entity); entity.discard(); }
        }
    }
}
