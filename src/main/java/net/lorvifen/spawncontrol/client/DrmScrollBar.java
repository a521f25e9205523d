/*
 * A vertical scrollbar whose offset is counted in content units. The owner calls configure with
 * fresh geometry and content size, then draws it, routes mouse events to it and reads offset back.
 * The thumb position and the drag mapping are both linear between 0 and maxOffset over the track
 * travel, so thumbY and updateFromMouse are inverses. Drag state lasts from a left click on the
 * bar until the left button is released, or until a configure call makes the bar invisible.
 */
package net.lorvifen.spawncontrol.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Vertical scrollbar moved by clicking, dragging or scrollBy. */
@Environment(EnvType.CLIENT)
final class DrmScrollBar {
    private int x;
    private int y;
    private int width;
    private int height;
    private int contentUnits;
    private int visibleUnits;
    private int offset;
    private boolean dragging;
    private int dragGrabY;

    void configure(int x, int y, int width, int height, int contentUnits,
                   int visibleUnits, int offset) {
        this.x = x;
        this.y = y;
        // The minimums for width, height and visibleUnits keep the later divisions and the thumb
        // size meaningful.
        this.width = Math.max(3, width);
        this.height = Math.max(1, height);
        this.contentUnits = Math.max(0, contentUnits);
        this.visibleUnits = Math.max(1, visibleUnits);
        // The stored offset is re-clamped whenever the content changes. For example, content
        // shrinking from 50 to 30 units with 20 visible caps the offset at 10.
        this.offset = clamp(offset, 0, maxOffset());
        if (!visible()) {
            dragging = false;
        }
    }

    int offset() {
        return offset;
    }

    boolean visible() {
        return contentUnits > visibleUnits && height > 0;
    }

    void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (!visible()) {
            return;
        }
        int thumbY = thumbY();
        int thumbHeight = thumbHeight();
        boolean hovered = hit(mouseX, mouseY);
        // Like hit, the thumb hover zone reaches one bar-width to the left of the bar.
        boolean thumbHovered = mouseX >= x - width && mouseX < x + width
                && mouseY >= thumbY && mouseY < thumbY + thumbHeight;
        if (!SpawnControlUiSkin.drawScrollbar(g, x, y, width, height, thumbY, thumbHeight, hovered,
                dragging || thumbHovered)) {
            g.fill(x, y, x + width, y + height, 0x66111820);
            g.fill(x, thumbY, x + width, thumbY + thumbHeight,
                    dragging || thumbHovered ? 0xFFA7FF70 : 0xFF6FA8FF);
        }
    }

    boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !visible() || !hit(mouseX, mouseY)) {
            return false;
        }
        int thumbY = thumbY();
        int thumbHeight = thumbHeight();
        if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
            // Grabbing the thumb keeps the cursor's point on it, so the thumb does not jump. A
            // click on the track instead centres the thumb under the cursor.
            dragGrabY = (int) Math.round(mouseY) - thumbY;
        } else {
            dragGrabY = thumbHeight / 2;
        }
        dragging = true;
        // A track click moves the offset immediately, not only once dragging starts.
        updateFromMouse(mouseY);
        return true;
    }

    boolean mouseDragged(double mouseY, int button) {
        if (button != 0 || !dragging) {
            return false;
        }
        updateFromMouse(mouseY);
        return true;
    }

    boolean mouseReleased(int button) {
        if (button != 0 || !dragging) {
            return false;
        }
        dragging = false;
        dragGrabY = 0;
        return true;
    }

    int scrollBy(int amount) {
        offset = clamp(offset + amount, 0, maxOffset());
        return offset;
    }

    private void updateFromMouse(double mouseY) {
        // Example: height 100 with a 20 px thumb gives 80 px of travel. With 50 content and 10
        // visible units, maxOffset is 40, so a desired thumb position of 40 px maps to offset 20.
        int travel = Math.max(1, height - thumbHeight());
        double desiredThumbY = mouseY - dragGrabY - y;
        int maxOffset = maxOffset();
        int next = (int) Math.round(desiredThumbY * maxOffset / travel);
        offset = clamp(next, 0, maxOffset);
    }

    private boolean hit(double mouseX, double mouseY) {
        // The clickable zone extends one bar-width left of the bar and 2 px beyond its right edge.
        return mouseX >= x - width && mouseX < x + width + 2
                && mouseY >= y && mouseY < y + height;
    }

    private int thumbHeight() {
        // The thumb is proportional but at least 18 px; height 100 with 10 of 50 units visible
        // gives 20. When scrolling is possible it is capped at height - 1, so at least 1 px of
        // travel remains.
        int proportionalHeight = Math.max(18, this.height * visibleUnits / Math.max(1, contentUnits));
        int maxHeight = maxOffset() > 0 ? Math.max(1, this.height - 1) : this.height;
        return Math.min(maxHeight, proportionalHeight);
    }

    private int thumbY() {
        int travel = Math.max(0, height - thumbHeight());
        // Inverse of updateFromMouse: with 80 px travel and maxOffset 40, offset 20 puts the thumb
        // 40 px below y.
        return y + (maxOffset() == 0 ? 0 : travel * offset / maxOffset());
    }

    private int maxOffset() {
        return Math.max(0, contentUnits - visibleUnits);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
