package net.lorvifen.spawncontrol.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Binary switch drawn as a track only; its message is not rendered. The track
 * is outlined while the switch has focus.
 */
final class DrmSwitchButton extends class_4185 {
    /**
     * Pressing does not flip this value. It changes only through the constructor or setOn.
     */
    private boolean on;

    DrmSwitchButton(int x, int y, int width, class_2561 message, boolean on, class_4241 onPress) {
        // The widget is at least 36 wide and always 20 tall. The track is drawn at a fixed 36x13
        // whatever the width, centred with (20-13)/2 = 3 px above it.
        super(x, y, Math.max(36, width), 20, message, onPress, field_40754);
        this.on = on;
    }

    void setOn(boolean on) { this.on = on; }
    boolean isOn() { return on; }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        int width = 36;
        int height = 13;
        int x = method_46426();
        int y = method_46427() + (method_25364() - height) / 2;
        SpawnControlUiSkin.drawSwitch(g, x, y, width, height, on, field_22763);
        // The outline sits one pixel outside the track on every side.
        if (method_25370()) g.method_49601(x - 1, y - 1, width + 2, height + 2, 0xFF9DC5FF);
    }
}
