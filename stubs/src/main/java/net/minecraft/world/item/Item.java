// Stand-in for Minecraft's net.minecraft.world.item.Item (plain, for building and running the mod here).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final int maxStackSize;
    final Map<DataComponentType<?>, Object> components;
    private String descriptionId;

    public Item(Properties properties) {
        // A missing id is allowed here, where Minecraft's constructor throws when the id was never
        // set.
        id = properties.id;
        maxStackSize = properties.maxStackSize;
        components = Map.copyOf(properties.components);
    }

    public Item asItem() { return this; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    protected String descriptionPrefix() { return "item"; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
            descriptionId = key == null ? descriptionPrefix() + ".unregistered" : descriptionPrefix() + "." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    @Override public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? getClass().getSimpleName() : key.toString();
    }

    public static class Properties {
        ResourceKey<Item> id;
        int maxStackSize = 64;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        /**
         * The durability value is ignored here; Minecraft also stores it as the max-damage
         * component.
         */
        public Properties durability(int durability) { return stacksTo(1); }
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
    }
}
