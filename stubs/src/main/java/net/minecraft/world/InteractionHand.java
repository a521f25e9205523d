// Stand-in for Minecraft's net.minecraft.world.InteractionHand (plain, for building and running the mod here).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
