// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink (plain, for building and running the mod here).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
