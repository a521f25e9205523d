// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (plain, for building and running the mod here).
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    /**
     * Typed as Object here, unlike Minecraft, where this component carries an Equippable value.
     */
    public static final DataComponentType<Object> EQUIPPABLE = register("equippable");

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name) { return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, new DataComponentType<T>(name)); }
}
