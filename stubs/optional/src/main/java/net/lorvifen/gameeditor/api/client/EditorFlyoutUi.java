// Stand-in for DRM's net.lorvifen.gameeditor.api.client.EditorFlyoutUi (plain: DRM's flyout panel and JSON load/save-as geometry).
package net.lorvifen.gameeditor.api.client;

import net.lorvifen.gameeditor.client.DrmUiSkinRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class EditorFlyoutUi {
    public record LoadLayout(int x, int y, int width, int height, int titleX, int titleY,
            int extensionX, int extensionY, int extensionWidth, int extensionHeight,
            int searchX, int searchY, int searchWidth, int searchHeight,
            int listX, int listY, int listWidth, int listHeight,
            int destructiveX, int primaryX, int cancelX, int footerY,
            int destructiveWidth, int primaryWidth, int cancelWidth, int buttonHeight) {}

    public record SaveAsLayout(int x, int y, int width, int height, int titleX, int titleY,
            int nameLabelX, int nameLabelY, int nameX, int nameY, int nameWidth, int nameHeight,
            int pathLabelX, int pathLabelY, int pathX, int pathY, int pathWidth,
            int primaryX, int cancelX, int footerY, int primaryWidth, int cancelWidth, int buttonHeight) {}

    public static void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, DrmUiSkinRenderer.PANEL);
        g.outline(x, y, w, h, DrmUiSkinRenderer.ACCENT);
    }

    public static LoadLayout jsonLoadLayout(int editorWidth, int editorHeight) {
        int w = Math.max(300, Math.min(700, editorWidth - 120)), h = Math.max(200, Math.min(380, editorHeight - 80));
        int x = (editorWidth - w) / 2, y = (editorHeight - h) / 2, pad = 14, footerY = y + h - pad - 20;
        int listY = y + 96, cancelX = x + w - pad - 80, primaryX = cancelX - 8 - 90;
        return new LoadLayout(x, y, w, h, x + pad, y + pad, x + pad, y + 32, w - 2 * pad, 24, x + pad, y + 64, w - 2 * pad, 20,
            x + pad, listY, w - 2 * pad, Math.max(22, footerY - listY - 8), x + pad, primaryX, cancelX, footerY, 90, 90, 80, 20);
    }

    public static SaveAsLayout jsonSaveAsLayout(int editorWidth, int editorHeight) {
        int w = Math.max(300, Math.min(520, editorWidth - 120)), h = Math.max(150, Math.min(200, editorHeight - 80));
        int x = (editorWidth - w) / 2, y = (editorHeight - h) / 2, pad = 14, controlX = x + pad + 70, controlW = w - 2 * pad - 70;
        int footerY = y + h - pad - 20, cancelX = x + w - pad - 80;
        return new SaveAsLayout(x, y, w, h, x + pad, y + pad, x + pad, y + 45, controlX, y + 40, controlW, 20,
            x + pad, y + 75, controlX, y + 75, controlW, cancelX - 8 - 90, cancelX, footerY, 90, 80, 20);
    }
}
