// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelResolver (plain, for building and running the mod here).
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
    public BlockModelResolver(ModelManager models) {}

    public void update(BlockModelRenderState state, BlockState block, BlockDisplayContext context) { state.block = block; }
}
