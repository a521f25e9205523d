// Stand-in for DRM's net.lorvifen.gameeditor.client.DrmUiSkinRenderer (plain: DRM's panel, border and accent colours).
package net.lorvifen.gameeditor.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class DrmUiSkinRenderer {
    public static final int PANEL = 0xFF1C2129, BORDER = 0xFF4A5566, ACCENT = 0xFFC9A227, HOVER = 0xFF2C3440;

    public enum ToolbarIcon { BACK, FORWARD, EDITORS, CREATE_NEW, LOAD, SAVE, SAVE_AS, RESET }

    public static void drawClientMainPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) { box(g, x, y, w, h, PANEL, ACCENT); }

    public static void drawClientInnerPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) { box(g, x, y, w, h, fill, BORDER); }

    public static void drawClientDivider(GuiGraphicsExtractor g, int x, int y, int w, int color) { g.fill(x, y, x + w, y + 1, BORDER); }

    public static void drawClientVerticalDivider(GuiGraphicsExtractor g, int x, int y, int h, int color) { g.fill(x, y, x + 1, y + h, BORDER); }

    public static Boolean drawClientButton(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean active, boolean over) {
        box(g, x, y, w, h, over && active ? HOVER : PANEL, active ? ACCENT : BORDER);
        return true;
    }

    public static Boolean drawClientSwitch(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean on, boolean active) {
        box(g, x, y, w, h, on ? 0xFF3D6B45 : PANEL, BORDER);
        g.fill(on ? x + w - h + 2 : x + 2, y + 2, on ? x + w - 2 : x + h - 2, y + h - 2, active ? ACCENT : BORDER);
        return true;
    }

    public static Boolean drawClientListCard(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean selected, boolean over) {
        box(g, x, y, w, h, over ? HOVER : PANEL, selected ? ACCENT : BORDER);
        return true;
    }

    public static Boolean drawClientToolbarButton(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String label, boolean active, boolean over) {
        drawClientButton(g, x, y, w, h, active, over);
        String shown = font.plainSubstrByWidth(label, w - 4);
        g.text(font, shown, x + (w - font.width(shown)) / 2, y + (h - 8) / 2, active ? 0xFFFFFFFF : 0xFF808080, false);
        return true;
    }

    public static Boolean drawClientToolbarButton(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, ToolbarIcon icon, String label, boolean active, boolean over) {
        return drawClientToolbarButton(g, font, x, y, w, h, icon, label, active, over, false);
    }

    public static Boolean drawClientToolbarButton(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, ToolbarIcon icon, String label, boolean active, boolean over, boolean selected) {
        box(g, x, y, w, h, over && active ? HOVER : PANEL, selected || active ? ACCENT : BORDER);
        String glyph = switch (icon) { case BACK -> "<"; case FORWARD -> ">"; case EDITORS -> "E"; case CREATE_NEW -> "+"; case LOAD -> "L"; case SAVE -> "S"; case SAVE_AS -> "A"; case RESET -> "R"; };
        g.text(font, glyph, x + (w - font.width(glyph)) / 2, y + (h - 8) / 2, active ? 0xFFFFFFFF : 0xFF808080, false);
        return true;
    }

    public static Boolean drawClientTextField(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean focused) {
        box(g, x, y, w, h, 0xFF0E1116, focused ? ACCENT : BORDER);
        return true;
    }

    public static Boolean drawClientCheckbox(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean checked) {
        box(g, x, y, w, h, PANEL, BORDER);
        if (checked) g.fill(x + 3, y + 3, x + w - 3, y + h - 3, ACCENT);
        return true;
    }

    public static Boolean drawClientNpcPreviewPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        box(g, x, y, w, h, 0xFF101318, BORDER);
        return true;
    }

    public static Boolean drawClientScrollbar(GuiGraphicsExtractor g, int x, int y, int w, int h, int thumbY, int thumbH, boolean active, boolean dragging) {
        g.fill(x, y, x + w, y + h, PANEL);
        g.fill(x, thumbY, x + w, thumbY + thumbH, dragging ? 0xFFFFFFFF : ACCENT);
        return true;
    }

    public static Boolean drawClientScaledItemSlot(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        box(g, x, y, w, h, 0xFF101318, ACCENT);
        return true;
    }

    static void box(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) {
        g.fill(x, y, x + w, y + h, fill);
        g.outline(x, y, w, h, border);
    }
}
