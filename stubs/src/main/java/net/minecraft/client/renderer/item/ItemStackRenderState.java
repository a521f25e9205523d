// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState (plain: remembers the item, nothing drawn).
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemStack item = ItemStack.EMPTY;

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outline) {}
}
