// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm (plain, for building and running the mod here).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
