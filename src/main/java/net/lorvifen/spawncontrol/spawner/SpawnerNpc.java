/*
 * Thin pass-throughs to the NPC spawn bridge, with reflection failures left to the caller: prepare
 * hands over the entity, and setHome first turns the coordinates into the containing block
 * position.
 */
package net.lorvifen.spawncontrol.spawner;

import net.lorvifen.spawncontrol.compat.npc.NpcActorSpawnBridge;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public final class SpawnerNpc {
    private SpawnerNpc() {}
    public static void prepare(Entity entity, double x, double y, double z) throws ReflectiveOperationException {
        NpcActorSpawnBridge.prepare(entity);
    }

    public static void setHome(Entity entity, double x, double y, double z) throws ReflectiveOperationException {
        NpcActorSpawnBridge.setHome(entity, BlockPos.containing(x, y, z));
    }
}
