package net.lorvifen.spawncontrol.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * This class never flips checked by itself. Callers keep it in step through setChecked.
 */
final class DrmCheckboxButton extends class_4185 {
    private boolean checked;

    DrmCheckboxButton(int x, int y, int width, int height, class_2561 message,
            boolean checked, class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
        this.checked = checked;
    }

    void setChecked(boolean checked) { this.checked = checked; }
    boolean checked() { return checked; }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        // The box is inset 4 px from the left and 2 px from the top and bottom. The label runs
        // from x+19 with width-23, so it ends 4 px before the right edge.
        SpawnControlUiSkin.drawCheckbox(g, method_46426() + 4, method_46427() + 2, 16,
                method_25364() - 4, checked);
        LabelFlow.row(g, font, method_25369(), method_46426() + 19, method_46427(),
                method_25368() - 23, method_25364(),
                field_22763 ? 0xFFD8DDE8 : 0xFF7F8896, mouseX, mouseY);
    }
}
