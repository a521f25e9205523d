// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelRenderState (plain: remembers the block, nothing drawn).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelRenderState {
    public BlockState block;

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outline) {}
}
