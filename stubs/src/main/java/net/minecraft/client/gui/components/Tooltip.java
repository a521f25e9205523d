// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip (plain, for building and running the mod here).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) { return new Tooltip(message); }
}
