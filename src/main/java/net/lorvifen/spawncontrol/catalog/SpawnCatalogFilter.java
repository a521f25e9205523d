/*
 * Decides which entity types the editor catalog lists: a type must be summonable, and a probe
 * instance must be a Mob or a class VehicleSpawnSupport can spawn directly. Each probe result is
 * cached by type in a concurrent map for the life of the process. The cache key ignores the level,
 * so the level used in the first probe decides the answer for every later level.
 */
package net.lorvifen.spawncontrol.catalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

final class SpawnCatalogFilter {
    private static final Map<EntityType<?>, Boolean> MOB_TARGETS = new ConcurrentHashMap<>();

    private SpawnCatalogFilter() {
    }

    static boolean includes(EntityType<?> type, ServerLevel level) {
        // The null and canSummon checks come first, so unsummonable types are never probed or
        // cached.
        return type != null && level != null && type.canSummon()
                && MOB_TARGETS.computeIfAbsent(type, candidate -> probeMob(candidate, level));
    }

    static boolean isMobClass(Class<? extends Entity> entityClass) {
        return entityClass != null && Mob.class.isAssignableFrom(entityClass);
    }

    // Creates a throwaway instance to see whether the type is a mob or a directly spawnable vehicle.
    private static boolean probeMob(EntityType<?> type, ServerLevel level) {
        Entity probe = null;
        try {
            probe = type.create(level, new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
            return probe != null && (isMobClass(probe.getClass())
                    || VehicleSpawnSupport.canSpawnDirectClass(probe.getClass()));
        } catch (RuntimeException | LinkageError failure) {
            DrmSpawnControlMod.LOGGER.debug("Excluded EntityType whose catalog probe failed: {}", failure.toString());
            return false;
        } finally {
            // The probe is discarded whether the check passed, failed or threw. A failure while
            // discarding is swallowed so it cannot change the result already returned.
            if (probe != null) {
                try {
                    probe.discard();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}
