// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BlockDisplayContext (plain, for building and running the mod here).
package net.minecraft.client.renderer.block.model;

public final class BlockDisplayContext {
    public static BlockDisplayContext create() { return new BlockDisplayContext(); }
}
