// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (plain, for building and running the mod here).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(tag -> parse((CompoundTag) tag), ItemStack::save);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    /**
     * Reads only the item's default, ignoring any patched stack-size component that Minecraft
     * would honour.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack split(int n) {
        ItemStack part = copyWithCount(Math.min(n, getCount()));
        shrink(part.getCount());
        return part;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (patch.containsKey(type)) return (T) patch.get(type);
        return isEmpty() ? null : (T) item.components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (this != EMPTY) patch.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (this != EMPTY) patch.put(type, null);
        return old;
    }

    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) { return getItem().useOn(context); }

    public Component getHoverName() { return getItem().getName(this); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    /**
     * Compares only the patch maps, where Minecraft compares the full merged components, so
     * setting a component to the item's own default makes stacks differ here.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch)); }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    private static CompoundTag save(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        tag.putInt("count", stack.count);
        CompoundTag components = new CompoundTag();
        // Only removals, CustomData, Equippable (its slot alone) and raw Tag values are written;
        // any other component value is silently dropped, where Minecraft encodes each component
        // with its own codec.
        stack.patch.forEach((type, value) -> {
            Identifier key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (key == null) return;
            if (value == null) components.put("!" + key, new CompoundTag());
            else if (value instanceof CustomData data) components.put(key.toString(), data.copyTag());
            else if (value instanceof Equippable equippable) { CompoundTag e = new CompoundTag(); e.putString("slot", equippable.slot().getName()); components.put(key.toString(), e); }
            else if (value instanceof Tag t) components.put(key.toString(), t.copy());
        });
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack parse(CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        if (item == null || item == Items.AIR) throw new IllegalArgumentException("Unknown or empty item: " + tag.getStringOr("id", ""));
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        CompoundTag components = tag.getCompoundOrEmpty("components");
        for (String key : components.keySet()) {
            boolean removed = key.startsWith("!");
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.tryParse(removed ? key.substring(1) : key));
            if (type == null) throw new IllegalArgumentException("Unknown component: " + key);
            Tag value = components.get(key);
            // CustomData and Equippable are rebuilt; every other component is kept as a raw Tag
            // copy, not decoded as Minecraft would.
            if (removed) stack.patch.put(type, null);
            else if (type == net.minecraft.core.component.DataComponents.CUSTOM_DATA) stack.patch.put(type, CustomData.of(value.asCompound().orElseThrow()));
            else if (type == net.minecraft.core.component.DataComponents.EQUIPPABLE) stack.patch.put(type, new Equippable(EquipmentSlot.byName(value.asCompound().orElseThrow().getStringOr("slot", ""))));
            else stack.patch.put(type, value.copy());
        }
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
