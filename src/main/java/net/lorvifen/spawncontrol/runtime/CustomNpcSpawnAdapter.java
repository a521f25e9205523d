/*
 * Prepares a CustomNPC clone as a detached mob for the spawn pipeline. The clone's existence is
 * checked before the entity-create budget is taken. CustomNpcCloneAdapter.prepare then builds the
 * entity inside SpawnContext.call, and the entity must pass detachment, loaded-bounds and
 * collision checks before equipment is applied.
 */
package net.lorvifen.spawncontrol.runtime;

import net.lorvifen.spawncontrol.compat.customnpcs.CustomNpcCloneAdapter;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.scheduler.SpawnBudget;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1315;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class CustomNpcSpawnAdapter implements SpawnTargetAdapter {
    @Override
    public PreparedSpawn prepare(class_3218 level, SpawnProfile profile, class_2338 pos,
                                 class_3222 owner, SpawnBudget budget,
                                 class_1315 groupData) {
        if (!CustomNpcCloneAdapter.cloneExists(profile.cloneTab, profile.cloneName)) {
            return PreparedSpawn.failure("missing clone " + profile.cloneTab + "/" + profile.cloneName);
        }
        // Taken only after the clone lookup succeeds, so a missing clone spends no budget.
        if (!budget.takeEntityCreate()) {
            return PreparedSpawn.failure("entity create budget exhausted");
        }
        return SpawnContext.call(profile.id, profile.targetKey(), () -> {
            class_1297 entity = CustomNpcCloneAdapter.prepare(level, pos, profile.cloneTab, profile.cloneName);
            // Stays false on every failure return and on any exception, so finally discards the
            // entity; only the ready path hands it on inside PreparedSpawn.
            boolean ready = false;
            try {
                // Also rejects a null result from prepare.
                if (!(entity instanceof class_1308 mob)) {
                    return PreparedSpawn.failure("clone is not a Mob");
                }
                // Rejects an entity that the level already resolves by its UUID, or one for which
                // method_31481 holds.
                if (level.method_14190(entity.method_5667()) == entity || entity.method_31481()) {
                    return PreparedSpawn.failure("clone must be detached");
                }
                if (!SpawnTargetAdapter.loadedBounds(level, entity)) {
                    return PreparedSpawn.failure("clone bounds cross an unloaded chunk");
                }
                if (!level.method_17892(entity)) {
                    return PreparedSpawn.failure("CustomNPC clone collides at selected position");
                }
                EquipmentService.apply(mob, profile.equipment);
                ready = true;
                return PreparedSpawn.ready(entity, null);
            } finally {
                if (!ready && entity != null) {
                    entity.method_31472();
                }
            }
        });
    }
}
