// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason (plain, for building and running the mod here).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, MOB_SUMMONED, EVENT, TRIGGERED, SPAWN_ITEM_USE, COMMAND, LOAD;

}
