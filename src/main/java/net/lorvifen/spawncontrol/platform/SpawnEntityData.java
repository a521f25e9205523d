/*
 * Each entity cast to this interface carries a CompoundTag for this mod's data; `of` passes true
 * as the create flag and `peek` passes false.
 */
package net.lorvifen.spawncontrol.platform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public interface SpawnEntityData {
    CompoundTag spawnControl$data(boolean create);

    static CompoundTag of(Entity entity) {
        return ((SpawnEntityData) entity).spawnControl$data(true);
    }

    static CompoundTag peek(Entity entity) {
        return ((SpawnEntityData) entity).spawnControl$data(false);
    }
}
