/*
 * Holds the outcome of preparing an entity spawn: either the entity with its spawn group data, or
 * an error message when preparation failed.
 */
package net.lorvifen.spawncontrol.runtime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.SpawnGroupData;

public record PreparedSpawn(Entity entity, SpawnGroupData spawnData, String error) {
    public static PreparedSpawn failure(String error) {
        return new PreparedSpawn(null, null, error);
    }

    public static PreparedSpawn ready(Entity entity, SpawnGroupData spawnData) {
        return new PreparedSpawn(entity, spawnData, "");
    }

    /**
     * Only the entity decides success; the error string is never checked.
     */
    public boolean success() {
        return entity != null;
    }
}
