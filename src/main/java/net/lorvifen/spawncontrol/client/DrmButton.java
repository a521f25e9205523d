package net.lorvifen.spawncontrol.client;

import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

/**
 * Picks one render path per frame, checked in this order: standalone switch, quiet non-toolbar
 * style, navigation skin, toolbar skin, and finally the generic body. The first path that draws
 * returns.
 */
final class DrmButton extends class_4185 {
    private final boolean toolbarAction;
    private String navigationIcon;
    private boolean quiet;
    private BooleanSupplier selected = () -> false;
    private BooleanSupplier switchState;

    DrmButton quiet() { quiet = true; return this; }
    /**
     * Setting a selection also makes the button quiet. That style still applies only when the
     * button is not a toolbar action.
     */
    DrmButton selection(BooleanSupplier selected) { this.selected = selected; quiet = true; return this; }
    DrmButton standaloneSwitch(BooleanSupplier state) { switchState = state; return this; }

    DrmButton(int x, int y, int width, int height, class_2561 message, class_4241 onPress, boolean toolbarAction) {
        super(x, y, width, height, message, onPress, field_40754);
        this.toolbarAction = toolbarAction;
        refreshLabelHeight();
    }

    /**
     * Always a toolbar action, so quiet and selection never change how a navigation button is
     * drawn.
     */
    DrmButton(int x, int y, int width, int height, class_2561 message, class_4241 onPress, String navigationIcon) {
        this(x, y, width, height, message, onPress, true);
        this.navigationIcon = navigationIcon;
    }

    /**
     * For toolbar actions the given class_7919 is dropped and null is passed up instead.
     */
    @Override public void method_47400(class_7919 narration) { super.method_47400(toolbarAction ? null : narration); }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        boolean hovered = method_25405(mouseX, mouseY);
        if (switchState != null) {
            // The 28x14 track is centred vertically. For a height of 20 it starts 3 px down. The
            // label starts at +30, leaving a 2 px gap after the track.
            SpawnControlUiSkin.drawSwitch(g, method_46426(), method_46427() + (method_25364() - 14) / 2, 28, 14, switchState.getAsBoolean(), field_22763);
            LabelFlow.row(g, font, method_25369(), method_46426() + 30, method_46427(), method_25368() - 30, method_25364(), field_22763 ? 0xFFD8DDE8 : 0xFF7F8896, mouseX, mouseY);
            return;
        }
        if (quiet && !toolbarAction) {
            boolean active = selected.getAsBoolean();
            SpawnControlUiSkin.drawSecondaryButton(g, method_46426(), method_46427(), method_25368(), method_25364(),
                    active, field_22763 && hovered);
            int color = active ? 0xFFE5F0FF
                    : !field_22763 ? 0xFF7F8896 : hovered ? 0xFFFFFFFF : 0xFFD8DDE8;
            LabelFlow.caption(g, font, method_25369(), method_46426(), method_46427(), method_25368(), method_25364(),
                    color, mouseX, mouseY);
            return;
        }
        // The skin methods return false when they draw nothing. Execution then falls through to
        // the generic body below.
        if (navigationIcon != null
                && SpawnControlUiSkin.drawNavigationButton(g, font, method_46426(), method_46427(), method_25368(), method_25364(),
                navigationIcon, method_25369().getString(), field_22763, hovered)) {
            return;
        }
        if (navigationIcon == null && toolbarAction
                && SpawnControlUiSkin.drawToolbarButton(g, font, method_46426(), method_46427(), method_25368(), method_25364(),
                method_25369().getString(), field_22763, hovered)) {
            return;
        }
        // When the skin declines, a flat fill and a one-pixel border are drawn here. Both colours
        // follow field_22763 and hover.
        if (!SpawnControlUiSkin.drawButton(g, method_46426(), method_46427(), method_25368(), method_25364(), field_22763, hovered)) {
        int fill = !field_22763 ? 0xFF1B1F25 : hovered ? 0xFF2C3440 : 0xFF20252D;
        int border = !field_22763 ? 0xFF303742 : hovered ? 0xFF9DC5FF : 0xFF48515F;
        g.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), fill);
        g.method_49601(method_46426(), method_46427(), method_25368(), method_25364(), border);
        }
        int color = field_22763 ? (hovered ? 0xFFFFFFFF : 0xFFD8DDE8) : 0xFF7F8896;
        // Fallback chevron made of nine 2 px wide rows. Row 0 sits 3 px from the centre and rows
        // ±4 sit 1 px on the other side. "BACK" mirrors it to point left; any other value points
        // right.
        if (navigationIcon != null) {
            int cx = method_46426() + method_25368() / 2;
            int cy = method_46427() + method_25364() / 2;
            int direction = "BACK".equals(navigationIcon) ? -1 : 1;
            for (int row = -4; row <= 4; row++) {
                int x = cx + direction * (3 - Math.abs(row));
                g.method_25294(x, cy + row, x + 2, cy + row + 1, color);
            }
        } else {
            LabelFlow.caption(g, font, method_25369(), method_46426(), method_46427(), method_25368(), method_25364(), color, mouseX, mouseY);
        }
    }

    @Override public void method_25355(class_2561 message) { super.method_25355(message); refreshLabelHeight(); }

    private void refreshLabelHeight() {}
}
