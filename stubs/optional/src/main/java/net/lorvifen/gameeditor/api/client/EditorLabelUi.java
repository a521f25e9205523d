// Stand-in for DRM's net.lorvifen.gameeditor.api.client.EditorLabelUi (plain: a clipped one-line label).
package net.lorvifen.gameeditor.api.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class EditorLabelUi {
    public static void drawControl(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int w, int h, int padding, boolean centered, int color, boolean shadow) {
        String line = font.plainSubstrByWidth(text.getString(), Math.max(1, w - 2 * padding));
        int tx = centered ? x + (w - font.width(line)) / 2 : x + padding;
        g.enableScissor(x, y, x + w, y + h);
        g.text(font, line, tx, y + (h - 8) / 2, color, shadow);
        g.disableScissor();
    }
}
