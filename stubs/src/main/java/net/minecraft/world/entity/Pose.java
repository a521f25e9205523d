// Stand-in for Minecraft's net.minecraft.world.entity.Pose (plain, for building and running the mod here).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, CROUCHING, SLEEPING, SWIMMING, DYING
}
