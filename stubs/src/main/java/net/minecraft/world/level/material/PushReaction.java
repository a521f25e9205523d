// Stand-in for Minecraft's net.minecraft.world.level.material.PushReaction (plain, for building and running the mod here).
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY, IMMOVEABLE
}
