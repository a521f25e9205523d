// Stand-in for Minecraft's net.minecraft.network.chat.Style (plain, for building and running the mod here).
package net.minecraft.network.chat;

public record Style(Integer color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public Style withColor(int color) { return new Style(color, bold); }

}
