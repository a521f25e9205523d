// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (plain, for building and running the mod here).
package net.minecraft.world.level;

public interface ItemLike {
    net.minecraft.world.item.Item asItem();
}
