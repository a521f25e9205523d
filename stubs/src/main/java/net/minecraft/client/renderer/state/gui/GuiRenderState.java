// Stand-in for Minecraft's net.minecraft.client.renderer.state.gui.GuiRenderState (plain: records GUI elements and paints them into an image).
package net.minecraft.client.renderer.state.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
    public static final int FILL = 0, TEXT = 1, BOX = 2;

    public record Element(int stratum, int kind, float x0, float y0, float x1, float y1, int color, String text, float scale, boolean shadow, ScreenRectangle clip) {}

    public final List<Element> elements = new ArrayList<>();
    private int stratum;

    public void nextStratum() { stratum++; }

    public void add(int kind, float x0, float y0, float x1, float y1, int color, String text, float scale, boolean shadow, ScreenRectangle clip) {
        elements.add(new Element(stratum, kind, Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color, text, scale, shadow, clip));
    }

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        ScreenRectangle b = state.bounds();
        if (b != null) add(BOX, b.left(), b.top(), b.right(), b.bottom(), 0xFF808080, null, 1, false, state.scissorArea());
    }

    /**
     * Minecraft's class has no such method and draws on the GPU; here the recorded elements are
     * painted with Java2D at scale pixels per GUI unit, strata in order and equal strata in
     * insertion order, since List.sort is stable.
     */
    public BufferedImage paint(int guiWidth, int guiHeight, int scale) {
        BufferedImage image = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF202020, true));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        List<Element> sorted = new ArrayList<>(elements);
        sorted.sort(Comparator.comparingInt(Element::stratum));
        for (Element e : sorted) {
            if (e.clip != null) g.setClip(e.clip.left() * scale, e.clip.top() * scale, e.clip.width() * scale, e.clip.height() * scale);
            else g.setClip(null);
            int x = Math.round(e.x0 * scale), y = Math.round(e.y0 * scale), w = Math.round(e.x1 * scale) - x, h = Math.round(e.y1 * scale) - y;
            if (e.kind == FILL) {
                g.setColor(new Color(e.color, true));
                g.fillRect(x, y, w, h);
            } else if (e.kind == BOX) {
                g.setColor(new Color(0x40FFFFFF, true));
                g.fillRect(x, y, w, h);
                g.setColor(new Color(e.color, true));
                g.setStroke(new BasicStroke(1));
                g.drawRect(x, y, Math.max(0, w - 1), Math.max(0, h - 1));
            } else {
                float size = e.scale * scale;
                // Text uses the system sans-serif font at 8 units per scale instead of Minecraft's
                // bitmap font, while glyph spacing still follows Font.advance.
                g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, Math.max(1, Math.round(8 * size))));
                if (e.shadow) text(g, e, scale, size, 1, (e.color & 0xFF000000) | ((e.color & 0xFCFCFC) >> 2));
                text(g, e, scale, size, 0, e.color);
            }
        }
        g.dispose();
        return image;
    }

    private static void text(Graphics2D g, Element e, int scale, float size, int off, int color) {
        g.setColor(new Color(color, true));
        float x = e.x0 * scale + off * size;
        int base = Math.round(e.y0 * scale + (7 + off) * size);
        for (int i = 0; i < e.text.length(); ) {
            int cp = e.text.codePointAt(i);
            g.drawString(Character.toString(cp), Math.round(x), base);
            x += Font.advance(cp) * size;
            i += Character.charCount(cp);
        }
    }
}
