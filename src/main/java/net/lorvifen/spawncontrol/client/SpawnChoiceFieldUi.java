/*
 * Stateless helpers for a one-line choice field. draw paints a hover tint, an underline and the
 * value label, leaving 14 pixels on the right for a drop-down arrow, and uses dimmer colours when
 * the field is inactive.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Draws a one-line choice field with a drop-down marker. */
final class SpawnChoiceFieldUi {
    private SpawnChoiceFieldUi() {
    }

    /**
     * True when no whitespace remains after stripping the ends. For example, " ab " gives true and
     * "a b" gives false.
     */
    static boolean singleWord(String value) {
        return value.strip().codePoints().noneMatch(Character::isWhitespace);
    }

    static void draw(GuiGraphicsExtractor graphics, Font font, int x, int y, int width,
            String value, boolean active, boolean hovered, int mouseX, int mouseY) {
        if (hovered) {
            graphics.fill(x, y, x + width, y + 20, 0x223b766e);
        }
        SpawnControlUiSkin.drawDivider(graphics, x, y + 19, width, 0xff617080);
        LabelFlow.row(graphics, font, Component.literal(value), x, y, width - 14, 20,
                active ? 0xffe5eaf1 : 0xff84909c, mouseX, mouseY);
        graphics.text(font, "\u25be", x + width - 10, y + 6,
                active ? 0xffe5eaf1 : 0xff84909c, false);
    }
}
