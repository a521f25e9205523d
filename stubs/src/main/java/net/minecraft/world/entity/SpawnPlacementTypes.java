// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes (plain, for building and running the mod here).
package net.minecraft.world.entity;

public enum SpawnPlacementTypes {
    ON_GROUND, IN_WATER, IN_LAVA, NO_RESTRICTIONS
}
