/*
 * Draws a collapsible section header: a divider line, a down or right arrow chosen from the
 * expanded supplier, and a title wrapped by LabelFlow. A click only runs the toggle callback. The
 * button holds no open state of its own, so the caller must change whatever expanded reports, or
 * the arrow will not flip.
 */
package net.lorvifen.spawncontrol.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Collapsible section header with wrapped title text. */
final class DrmSectionButton extends Button {
    private final BooleanSupplier expanded;

    DrmSectionButton(int x, int y, int width, Component text, BooleanSupplier expanded, Runnable toggle) {
        // Height follows the wrapped title at 16 pixels narrower than the button, plus 10 of
        // padding, and never drops below 18; a wrapped height of 20 gives 30.
        super(x, y, width, Math.max(18, LabelFlow.height(Minecraft.m_91087_().f_91062_,
                text.getString(), width - 16) + 10), text, ignored -> toggle.run(), f_252438_);
        this.expanded = expanded;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.m_91087_().f_91062_;
        SpawnControlUiSkin.drawDivider(graphics, m_252754_(), m_252907_(), f_93618_, 0xFF556172);
        graphics.m_280056_(font, expanded.getAsBoolean() ? "\u25be" : "\u25b8",
                m_252754_(), m_252907_() + 6, 0xFF8DB7FF, false);
        // The title starts 12 pixels right of the arrow and wraps at width minus 16, the same
        // width used for the height in the constructor. The base button's flag switches its colour
        // from blue to white.
        LabelFlow.draw(graphics, font, m_6035_().getString(), m_252754_() + 12, m_252907_() + 6,
                f_93618_ - 16, m_198029_() ? 0xFFFFFFFF : 0xFF8DB7FF);
    }
}
