// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (plain, for building and running the mod here).
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    public String toString() { return "minecraft:" + name; }
}
