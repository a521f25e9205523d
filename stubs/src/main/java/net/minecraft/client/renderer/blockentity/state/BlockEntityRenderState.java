// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState (plain fields, for building and running the mod here).
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderState {
    public BlockEntityType<?> blockEntityType;
    public int lightCoords = 0xF000F0;
}
