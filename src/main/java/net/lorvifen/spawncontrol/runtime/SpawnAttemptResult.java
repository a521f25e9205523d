/*
 * Outcome of one spawn attempt: a success flag, a reason that is the entity's UUID string after
 * insertion or an error message on failure, and group data that only the two-argument success
 * factory carries.
 */
package net.lorvifen.spawncontrol.runtime;

import net.minecraft.world.entity.SpawnGroupData;

public record SpawnAttemptResult(boolean success, String reason, SpawnGroupData spawnData) {
    public static SpawnAttemptResult success(String reason) {
        return new SpawnAttemptResult(true, reason, null);
    }

    public static SpawnAttemptResult success(String reason, SpawnGroupData spawnData) {
        return new SpawnAttemptResult(true, reason, spawnData);
    }

    public static SpawnAttemptResult failure(String reason) {
        return new SpawnAttemptResult(false, reason, null);
    }
}
