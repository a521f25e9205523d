/*
 * Wraps a MultiLineEditBox whose own decorations are turned off, and draws its frame and an
 * 8-pixel scrollbar just to its right. Key, character and mouse events are forwarded to the box,
 * except that a press in the scrollbar strip starts a thumb drag tracked by grab. The drag lasts
 * until the left button is released, and while it lasts, drag events set the box's scroll position
 * directly through seek. Thumb size and position are derived from the box height and its maximum
 * scroll amount on each call.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Multi-line text widget with a scrollbar proportioned to the visible text area. */
final class SpawnMultilineField {
    private final MultiLineEditBox box;
    /**
     * Offset in pixels from the thumb top to where the drag started, or -1 while no drag is
     * active.
     */
    private int grab = -1;

    SpawnMultilineField(Font font, int x, int y, int w, int h, Component label, int limit, String value) {
        box = MultiLineEditBox.builder().setX(x).setY(y).setShowBackground(false).setShowDecorations(false).setTextShadow(false).build(font, w, h, label);
        box.setCharacterLimit(limit);
        box.setValue(value);
    }

    AbstractWidget widget() {
        return box;
    }

    String value() {
        return box.getValue();
    }

    void value(String value) {
        box.setValue(value);
    }

    boolean keyPressed(int key, int scan, int mods) {
        return box.keyPressed(new KeyEvent(key, scan, mods));
    }

    boolean charTyped(char c, int mods) {
        // Modifier flags are not passed on; only the character reaches the box.
        return box.charTyped(new CharacterEvent(c));
    }

    boolean wheel(double x, double y, double delta) {
        if (box.isMouseOver(x, y) && box.maxScrollAmount() != 0) {
            // Each wheel unit scrolls 9 pixels, and nothing happens when the content already fits.
            box.setScrollAmount(box.scrollAmount() - delta * 9.0);
            return true;
        }
        return false;
    }

    private int thumb() {
        // Thumb length is height × height / (height + maxScroll), kept between 12 and height - 1:
        // with height 100 and max scroll 300, 10000 / 400 = 25.
        return Math.min(box.getHeight() - 1, Math.max(12, box.getHeight() * box.getHeight() / Math.max(1, box.getHeight() + box.maxScrollAmount())));
    }

    private void seek(double y) {
        // Maps the pointer to a fraction of the thumb's travel, clamped to 0..1, then scales it to
        // the scroll range: with box top 50, height 100, thumb 25 and grab 10, y = 110 gives 50 /
        // 75 ≈ 0.67, so the scroll becomes about 200 of 300.
        box.setScrollAmount(Math.max(0.0, Math.min(1.0, (y - box.getY() - grab) / Math.max(1, box.getHeight() - thumb()))) * box.maxScrollAmount());
    }

    boolean mouseClicked(double x, double y, int button) {
        if (button == 0 && box.maxScrollAmount() > 0 && x >= box.getRight() && x < box.getRight() + 8 && y >= box.getY() && y < box.getBottom()) {
            // Thumb top uses the same formula as the rendering, so hit testing matches what is
            // drawn.
            int top = box.getY() + (int) Math.round(box.scrollAmount() * (box.getHeight() - thumb()) / box.maxScrollAmount());
            // A press on the thumb keeps its offset so the thumb does not jump; a press elsewhere
            // in the track centres the thumb on the pointer.
            grab = y >= top && y < top + thumb() ? (int) (y - top) : thumb() / 2;
            seek(y);
            box.setFocused(true);
            return true;
        }
        return PortInputs.click(box, x, y, button);
    }

    boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (button == 0 && grab >= 0) {
            seek(y);
            return true;
        }
        return PortInputs.drag(box, x, y, button, dx, dy);
    }

    boolean mouseReleased(double x, double y, int button) {
        boolean captured = grab >= 0;
        if (button == 0) {
            grab = -1;
        }
        // A release still reports handled if a thumb drag was in progress, even when the box
        // ignores it.
        return PortInputs.release(box, x, y, button) || captured;
    }

    void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        int x = box.getX(), y = box.getY(), w = box.getWidth(), h = box.getHeight();
        if (!SpawnControlUiSkin.drawTextField(g, x, y, w, h, box.isFocused())) {
            g.fill(x, y, x + w, y + h, 0xFF17_212B);
            g.outline(x, y, w, h, box.isFocused() ? 0xFF94_B8F0 : 0xFF61_7080);
        }
        box.extractRenderState(g, mx, my, dt);

        if (box.maxScrollAmount() > 0) {
            g.nextStratum();
            int sx = box.getRight();
            int top = y + (int) Math.round(box.scrollAmount() * (h - thumb()) / box.maxScrollAmount());
            g.fill(sx, y, sx + 8, y + h, 0xFF17_212B);
            if (!SpawnControlUiSkin.drawScrollbar(g, sx + 2, y, 6, h, top, thumb(), true, grab >= 0)) {
                g.fill(sx + 2, y, sx + 8, y + h, 0xFF26_323C);
                g.fill(sx + 2, top, sx + 8, top + thumb(), 0xFF9D_CAC3);
            }
        }
    }
}
