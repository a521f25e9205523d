/*
 * A Button whose drawing style is picked from flags set by chained calls after construction.
 * extractContents checks the modes in a fixed order, and the first match wins: standalone switch,
 * find glyph, choice field, quiet or selectable secondary button, skinned navigation or toolbar
 * button, then a default body. Buttons built with a navigation icon are always toolbar actions.
 * Toolbar actions lose their tooltips and never take the quiet branch. The skin calls return false
 * when they decline to draw, which leads to the hand-drawn fallbacks.
 */
package net.lorvifen.spawncontrol.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class DrmButton extends Button {
    /**
     * True for buttons made by the icon constructor too. It blocks tooltips in setTooltip and
     * excludes the button from the quiet branch.
     */
    private final boolean toolbarAction;
    private String navigationIcon;
    private boolean quiet;
    /**
     * Defaults to a supplier that always returns false, so a quiet button without a selection
     * source never draws as selected.
     */
    private BooleanSupplier selected = () -> false;
    private BooleanSupplier switchState;
    private boolean findAction;
    private boolean choice;

    DrmButton quiet() { quiet = true; return this; }
    /**
     * Also sets quiet, because the selected state is only drawn by the secondary-button branch.
     */
    DrmButton selection(BooleanSupplier selected) { this.selected = selected; quiet = true; return this; }
    DrmButton standaloneSwitch(BooleanSupplier state) { switchState = state; return this; }
    /** Draws only a find glyph at its left; the owner draws the message beside it. */
    DrmButton findAction(Component label) { findAction = true; setTooltip(Tooltip.create(label)); return this; }
    /**
     * The tooltip goes through the overridden setTooltip, so on a toolbar action it is discarded.
     */
    DrmButton choice(Component label) { choice = true; setTooltip(Tooltip.create(label)); return this; }

    DrmButton(int x, int y, int width, int height, Component message, OnPress onPress, boolean toolbarAction) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.toolbarAction = toolbarAction;
        refreshLabelHeight();
    }

    DrmButton(int x, int y, int width, int height, Component message, OnPress onPress, String navigationIcon) {
        // Passes true for toolbarAction, so every icon button suppresses tooltips and skips the
        // quiet styling.
        this(x, y, width, height, message, onPress, true);
        this.navigationIcon = navigationIcon;
    }

    /**
     * For toolbar actions the given Tooltip is dropped and null is passed up instead.
     */
    @Override public void setTooltip(Tooltip tooltip) { super.setTooltip(toolbarAction ? null : tooltip); }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        Font font = Minecraft.getInstance().font;
        boolean hovered = isMouseOver(mouseX, mouseY);
        // The 28x14 switch track is centred vertically by (height - 14) / 2; a height of 20 gives
        // a 3 px offset. The label row starts 30 px in, just past the track.
        if (switchState != null) {
            SpawnControlUiSkin.drawSwitch(g, getX(), getY() + (getHeight() - 14) / 2, 28, 14, switchState.getAsBoolean(), active);
            LabelFlow.row(g, font, getMessage(), getX() + 30, getY(), getWidth() - 30, getHeight(), active ? 0xFFD8DDE8 : 0xFF7F8896, mouseX, mouseY);
            return;
        }
        if (findAction) {
            // Only a 24 px wide square is painted, whatever the button width.
            if (!SpawnControlUiSkin.drawButton(g, getX(), getY(), 24, getHeight(), active, hovered)) {
                g.fill(getX(), getY(), getX() + 24, getY() + getHeight(), 0xFF26323C);
            }
            // The glyph is centred horizontally by its measured width and vertically by an assumed
            // 8 px text height.
            g.text(font, "🔍", getX() + (24 - font.width("🔍")) / 2, getY() + (getHeight() - 8) / 2, 0xFFE5EAF1, false);
            return;
        }
        if (choice) {
            SpawnChoiceFieldUi.draw(g, font, getX(), getY(), getWidth(), getMessage().getString(), active, hovered, mouseX, mouseY);
            return;
        }
        // Hover is passed to the skin only while active, but the label colour gives the selected
        // state priority over the inactive state.
        if (quiet && !toolbarAction) {
            boolean isSelected = selected.getAsBoolean();
            SpawnControlUiSkin.drawSecondaryButton(g, getX(), getY(), getWidth(), getHeight(),
                    isSelected, this.active && hovered);
            int color = isSelected ? 0xFFE5F0FF
                    : !this.active ? 0xFF7F8896 : hovered ? 0xFFFFFFFF : 0xFFD8DDE8;
            LabelFlow.caption(g, font, getMessage(), getX(), getY(), getWidth(), getHeight(),
                    color, mouseX, mouseY);
            return;
        }
        // If the skin declines to draw the navigation button, control falls through to the default
        // body and the hand-drawn arrow below.
        if (navigationIcon != null
                && SpawnControlUiSkin.drawNavigationButton(g, font, getX(), getY(), getWidth(), getHeight(),
                navigationIcon, getMessage().getString(), active, hovered)) {
            return;
        }
        // The toolbar skin is tried only for toolbar buttons without an icon.
        if (navigationIcon == null && toolbarAction
                && SpawnControlUiSkin.drawToolbarButton(g, font, getX(), getY(), getWidth(), getHeight(),
                getMessage().getString(), active, hovered)) {
            return;
        }
        // When the skin declines, a flat fill and a one-pixel border are drawn here. Both colours
        // follow active and hover.
        if (!SpawnControlUiSkin.drawButton(g, getX(), getY(), getWidth(), getHeight(), active, hovered)) {
        int fill = !active ? 0xFF1B1F25 : hovered ? 0xFF2C3440 : 0xFF20252D;
        int border = !active ? 0xFF303742 : hovered ? 0xFF9DC5FF : 0xFF48515F;
        g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), fill);
        g.outline(getX(), getY(), getWidth(), getHeight(), border);
        }
        int color = active ? (hovered ? 0xFFFFFFFF : 0xFFD8DDE8) : 0xFF7F8896;
        if (navigationIcon != null) {
            int cx = getX() + getWidth() / 2;
            int cy = getY() + getHeight() / 2;
            // Any icon name other than "BACK" draws a right-pointing arrow.
            int direction = "BACK".equals(navigationIcon) ? -1 : 1;
            // Nine 2 px wide rows whose x offset is direction * (3 - |row|). With direction 1, row
            // 0 sits at cx+3 and rows ±4 at cx-1, forming a chevron pointing right.
            for (int row = -4; row <= 4; row++) {
                int x = cx + direction * (3 - Math.abs(row));
                g.fill(x, cy + row, x + 2, cy + row + 1, color);
            }
        } else {
            LabelFlow.caption(g, font, getMessage(), getX(), getY(), getWidth(), getHeight(), color, mouseX, mouseY);
        }
    }

    @Override public void setMessage(Component message) { super.setMessage(message); refreshLabelHeight(); }

    private void refreshLabelHeight() {}
}
