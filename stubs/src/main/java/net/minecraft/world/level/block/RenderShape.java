// Stand-in for Minecraft's net.minecraft.world.level.block.RenderShape (plain, for building and running the mod here).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
