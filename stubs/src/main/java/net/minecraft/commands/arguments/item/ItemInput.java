// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemInput (plain, for building and running the mod here).
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemInput(Item item) {
    public ItemStack createItemStack(int count) { return new ItemStack(item, count); }
}
