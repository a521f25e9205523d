// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnRequest (plain, for building and running the mod here).
package net.minecraft.world.entity;

public record EntitySpawnRequest(EntitySpawnReason reason, boolean fresh) {
}
