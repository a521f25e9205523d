// Stand-in for DRM's net.lorvifen.gameeditor.api.client.EditorControlUi (plain: a colour swatch).
package net.lorvifen.gameeditor.api.client;

import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class EditorControlUi {
    public static void drawSwatch(GuiGraphicsExtractor g, int x, int y, int w, int h, int color, boolean active, boolean over) {
        g.fill(x, y, x + w, y + h, 0xFF000000 | color);
        g.outline(x, y, w, h, over ? 0xFFFFFFFF : active ? DrmUiSkinRenderer.ACCENT : DrmUiSkinRenderer.BORDER);
    }
}
