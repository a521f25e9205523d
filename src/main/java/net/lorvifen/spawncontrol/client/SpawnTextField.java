/*
 * Single-line text field with its border turned off, drawn inside a frame with 6 pixels of
 * horizontal padding and vertically centred text. The parent draws under a translated pose and a
 * scissor, and mouse coordinates are shifted by the same inset so hover and click positions match
 * the text.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Single-line text field drawn with a padded inset inside the Spawn Control skin. */
final class SpawnTextField extends PortEditBox {
    private static final int PAD = 6;

    SpawnTextField(Font font, int x, int y, int width, int height, Component label) {
        super(font, x, y, width, height, label);
        setBordered(false);
    }

    public int getInnerWidth() {
        // Excludes the padding on both sides, with a floor of 1 for fields narrower than 12.
        return Math.max(1, getWidth() - PAD * 2);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        if (!SpawnControlUiSkin.drawTextField(g, getX(), getY(), getWidth(), getHeight(), isFocused())) {
            g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF17_212B);
            g.outline(getX(), getY(), getWidth(), getHeight(), isFocused() ? 0xFF94_B8F0 : 0xFF61_7080);
        }
        LabelFlow.scissor(g, getX() + PAD, getY() + 2, getX() + getWidth() - PAD, getY() + getHeight() - 2);
        g.pose().pushMatrix();
        // Vertical offset that centres an 8-pixel text line: an 18-pixel field gives (18 - 8) / 2
        // = 5.
        int dy = (getHeight() - 8) / 2;
        try {
            PortGui.translate(g, PAD, dy, 0);
            super.extractWidgetRenderState(g, mx - PAD, my - dy, delta);
        } finally {
            // Strata, pose and scissor are restored in finally so a failure in the parent's
            // drawing does not leak the transform or clip into later widgets.
            g.nextStratum();
            g.pose().popMatrix();
            g.disableScissor();
        }
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Shift the click by the rendering inset so the cursor lands where the text is drawn.
        if (isMouseOver(x, y)) x = Math.max(getX(), x - PAD);
        return super.mouseClicked(x, y, button);
    }
}
