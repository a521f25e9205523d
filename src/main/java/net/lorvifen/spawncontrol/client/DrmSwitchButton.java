package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Binary switch drawn as a track only; its message is not rendered. The track
 * is outlined while the switch has focus.
 */
final class DrmSwitchButton extends Button {
    /**
     * Pressing does not flip this value. It changes only through the constructor or setOn.
     */
    private boolean on;

    DrmSwitchButton(int x, int y, int width, Component message, boolean on, OnPress onPress) {
        // The widget is at least 36 wide and always 20 tall. The track is drawn at a fixed 36x13
        // whatever the width, centred with (20-13)/2 = 3 px above it.
        super(x, y, Math.max(36, width), 20, message, onPress, DEFAULT_NARRATION);
        this.on = on;
    }

    void setOn(boolean on) { this.on = on; }
    boolean isOn() { return on; }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        int width = 36;
        int height = 13;
        int x = getX();
        int y = getY() + (getHeight() - height) / 2;
        SpawnControlUiSkin.drawSwitch(g, x, y, width, height, on, active);
        // The outline sits one pixel outside the track on every side.
        if (isFocused()) g.outline(x - 1, y - 1, width + 2, height + 2, 0xFF9DC5FF);
    }
}
