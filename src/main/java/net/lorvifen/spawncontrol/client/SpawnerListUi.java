/*
 * Places and draws the load-list rows inside a LoadLayout's list area: rows 18 tall on a 22
 * stride, inset 6 horizontally and 4 from the top.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class SpawnerListUi {
    static final int STRIDE = 22;
    record Row(int x, int y, int width, int height) {
        boolean contains(double mx, double my) { return mx >= x && mx < x + width && my >= y && my < y + height; }
    }
    /**
     * Counts the rows that fit after 8 pixels of padding, at least 1; listHeight 234 gives 10.
     */
    static int visible(SpawnerFlyoutUi.LoadLayout l) { return Math.max(1, (l.listHeight() - 8) / STRIDE); }
    static Row row(SpawnerFlyoutUi.LoadLayout l, int index) {
        return new Row(l.listX() + 6, l.listY() + 4 + index * STRIDE, Math.max(24, l.listWidth() - 18), 18);
    }
    static void draw(net.minecraft.client.gui.GuiGraphicsExtractor g, Row r, boolean selected, boolean hovered) {
        // The skin card wins when drawListCard returns true; otherwise selected takes precedence
        // over hovered.
        if (net.lorvifen.spawncontrol.client.SpawnControlUiSkin.drawListCard(g, r.x, r.y, r.width, r.height, selected, hovered)) return;
        g.fill(r.x, r.y, r.x + r.width, r.y + r.height, selected ? 0xEE233D63 : hovered ? 0xFF2C3440 : 0xCC20252D);
        g.outline(r.x, r.y, r.width, r.height, selected ? 0xFF9DC5FF : hovered ? 0xFF7FAEFF : 0xFF3A3F4A);
    }
}
