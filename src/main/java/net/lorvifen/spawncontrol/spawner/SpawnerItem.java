package net.lorvifen.spawncontrol.spawner;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

public final class SpawnerItem extends BlockItem {
    public SpawnerItem(Block block) {
        super(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("drm_spawn_control", "spawner"))));
    }

    public static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag();
    }

    public static ItemStack configured(SpawnerDefinition definition) {
        CompoundTag tag = new CompoundTag();
        tag.putString("SpawnerDefinition", definition.serialize());
        ItemStack stack = new ItemStack(SpawnerRegistry.ITEM.get());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
}
