/*
 * A button that keeps its own checked flag and draws it as a skinned checkbox beside a label row.
 * Pressing it does not toggle the flag here, so the press handler or owner must call setChecked to
 * change what is drawn.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class DrmCheckboxButton extends Button {
    private boolean checked;

    DrmCheckboxButton(int x, int y, int width, int height, Component message,
            boolean checked, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.checked = checked;
    }

    void setChecked(boolean checked) { this.checked = checked; }
    boolean checked() { return checked; }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        Font font = Minecraft.getInstance().font;
        // The box sits 4 px in and leaves 2 px above and below. The label starts at x+19 and gets
        // width - 23, so a 100 px button leaves 77 px for text.
        SpawnControlUiSkin.drawCheckbox(g, getX() + 4, getY() + 2, 16,
                getHeight() - 4, checked);
        LabelFlow.row(g, font, getMessage(), getX() + 19, getY(),
                getWidth() - 23, getHeight(),
                active ? 0xFFD8DDE8 : 0xFF7F8896, mouseX, mouseY);
    }
}
