// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData (plain, for building and running the mod here).
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
