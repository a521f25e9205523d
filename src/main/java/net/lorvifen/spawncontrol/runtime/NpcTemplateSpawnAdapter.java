/*
 * Spawns actors built from NPC templates. prepare takes a create-budget unit and builds the actor
 * from the template. The actor is rejected unless it is a fresh Mob not yet in the level, and its
 * bounds are checked before and after finalizing and equipping. spawn mirrors the interface
 * default but returns success without spawn group data, since prepare always returns null group
 * data and ignores the groupData passed in.
 */
package net.lorvifen.spawncontrol.runtime;

import net.lorvifen.spawncontrol.compat.npc.NpcTemplateTargets;
import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.scheduler.SpawnBudget;
import net.lorvifen.spawncontrol.spawner.SpawnerSources;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;

public final class NpcTemplateSpawnAdapter implements SpawnTargetAdapter {
    @Override public SpawnAttemptResult spawn(ServerLevel level, SpawnProfile profile, BlockPos pos,
                                              ServerPlayer owner, SpawnBudget budget, SpawnGroupData groupData) {
        // The actor is registered with the counter before insertion. It counts as inserted only if
        // addFreshEntity returns true, the actor is not removed, and the level maps its UUID to
        // this same instance. In every other case the finally block unregisters and discards it,
        // including when an exception is thrown.
        PreparedSpawn prepared = prepare(level, profile, pos, owner, budget, groupData);
        if (!prepared.success()) return SpawnAttemptResult.failure(prepared.error());
        Entity actor = prepared.entity(); boolean inserted = false;
        try {
            SpawnCounterService.markGenerated(actor, profile, profile.targetKey(),
                    owner == null ? null : owner.getUUID(), level.getGameTime());
            inserted = SpawnContext.call(profile.id, profile.targetKey(), () -> level.addFreshEntity(actor))
                    && !actor.isRemoved() && level.getEntity(actor.getUUID()) == actor;
            return inserted ? SpawnAttemptResult.success(actor.getUUID().toString())
                    : SpawnAttemptResult.failure("world rejected entity insertion");
        } finally {
            if (!inserted) { SpawnCounterService.unregister(actor); actor.discard(); }
        }
    }

    @Override public PreparedSpawn prepare(ServerLevel level, SpawnProfile profile, BlockPos position,
                                           ServerPlayer owner, SpawnBudget budget, SpawnGroupData groupData) {
        // The budget unit is taken before the template is resolved, so a template that fails still
        // uses a unit.
        if (!budget.takeEntityCreate()) return PreparedSpawn.failure("entity create budget exhausted");
        return SpawnContext.call(profile.id, profile.targetKey(), () -> {
            Entity actor = null;
            boolean ready = false;
            try {
                SpawnerSources.Prepared prepared =
                        NpcTemplateTargets.prepared(profile.npcTemplateId);
                // Coordinates are block centers, as in the entity-type adapter (block x 10 gives
                // 10.5).
                actor = prepared.create(level, position.getX() + 0.5, position.getY(),
                        position.getZ() + 0.5);
                // A template actor must be a fresh mob that is not yet in the world
                if (!(actor instanceof Mob mob) || actor.isRemoved()
                        || level.getEntity(actor.getUUID()) == actor) {
                    return PreparedSpawn.failure("editor.drm_spawn_control.template.invalid");
                }
                // Checking clearance before finalizeAt avoids finalizing an actor that cannot be
                // placed. The check after equipping repeats it on the fully initialized actor.
                if (!SpawnTargetAdapter.loadedBounds(level, actor)
                        || !level.noCollision(actor)) {
                    return PreparedSpawn.failure(
                            "NPC template bounds are blocked or unloaded");
                }
                prepared.finalizeAt(level, actor, position);
                prepareEquipment(mob, profile);
                if (!SpawnTargetAdapter.loadedBounds(level, actor)
                        || !level.noCollision(actor)) {
                    return PreparedSpawn.failure(
                            "initialized NPC template bounds are blocked or unloaded");
                }
                ready = true;
                return PreparedSpawn.ready(actor, null);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
                return PreparedSpawn.failure("editor.drm_spawn_control.template.unavailable");
            } finally {
                // A non-ready actor is discarded only if the level does not already hold this
                // instance under its UUID, so an actor that is already in the world is left in
                // place.
                if (!ready && actor != null && level.getEntity(actor.getUUID()) != actor) {
                    actor.discard();
                }
            }
        });
    }
}
