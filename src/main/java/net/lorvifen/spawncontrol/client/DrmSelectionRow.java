/*
 * Draws one list row as a card with an optional checkbox at its left edge, and splits input
 * between two callbacks. A left click on the leftmost 22 pixels, or Space, runs toggle. Any other
 * click goes to the base button and runs select. Passing a null checked supplier turns the row
 * into a plain selectable item with no checkbox, no toggle input and a narrower text inset.
 */
package net.lorvifen.spawncontrol.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** List row with an optional checkbox toggle; clicking elsewhere selects the row. */
final class DrmSelectionRow extends Button {
    private final BooleanSupplier selected;
    private final BooleanSupplier checked;
    private final Runnable toggle;

    DrmSelectionRow(int x, int y, int width, Component text, BooleanSupplier selected, BooleanSupplier checked,
            Runnable toggle, Runnable select) {
        // The text wraps at width minus 30 to leave room for the checkbox column, so the height is
        // taken at that width plus 10 of padding, with 18 as the floor.
        super(x, y, width,
                Math.max(18, LabelFlow.height(Minecraft.m_91087_().f_91062_, text.getString(), width - 30) + 10),
                text, ignored -> select.run(), f_252438_);
        this.selected = selected;
        this.checked = checked;
        this.toggle = toggle;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The checkbox hit zone is only the first 22 pixels of the row, and both base flags must
        // hold. Clicks farther right, or with any other mouse button, fall through to the base
        // click and so select the row.
        if (checked != null && f_93624_ && f_93623_ && button == 0
                && m_5953_(mouseX, mouseY) && mouseX < m_252754_() + 22) {
            toggle.run();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Space toggles the checkbox only when the base focus check passes and the row has a
        // checkbox. Other keys go to the base handler.
        if (checked != null && m_93696_() && key == GLFW.GLFW_KEY_SPACE) {
            toggle.run();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // If the skin draws no card, a flat rectangle fills the row instead, lighter blue when it
        // is selected.
        if (!SpawnControlUiSkin.drawListCard(graphics, m_252754_(), m_252907_(), f_93618_, f_93619_,
                selected.getAsBoolean(), m_198029_())) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                    selected.getAsBoolean() ? 0xFF29445B : 0xFF202936);
        }
        if (checked != null) {
            SpawnControlUiSkin.drawCheckbox(graphics, m_252754_() + 1, m_252907_(), 17, 17,
                    checked.getAsBoolean());
        }
        Font font = Minecraft.m_91087_().f_91062_;
        // Text starts 24 pixels in when the 17-pixel checkbox is shown and 6 when it is not. The
        // wrap width subtracts that inset plus 6 on the right.
        int offset = checked == null ? 6 : 24;
        LabelFlow.draw(graphics, font, m_6035_().getString(), m_252754_() + offset, m_252907_() + 5,
                f_93618_ - offset - 6, selected.getAsBoolean() ? 0xFFFFFFFF : 0xFFD8DDE8);
    }
}
