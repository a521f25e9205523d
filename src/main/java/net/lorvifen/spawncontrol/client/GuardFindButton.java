/*
 * Draws a fixed 24 by 20 px button with a centred magnifier glyph, and runs the given action when
 * it is pressed.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class GuardFindButton extends Button {
	GuardFindButton(int x, int y, Component narration, Runnable action) {
		super(x, y, 24, 20, narration, button -> action.run(), DEFAULT_NARRATION);
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		// Falls back to a flat fill when the skin helper reports that it drew nothing.
		if (!SpawnControlUiSkin.drawButton(g, getX(), getY(), 24, 20, active, isHoveredOrFocused())) {
			g.fill(getX(), getY(), getX() + 24, getY() + 20, 0xFF26323C);
		}
		Font font = Minecraft.getInstance().font;
		String icon = "🔍";
		g.text(font, icon, getX() + (24 - font.width(icon)) / 2, getY() + 6, 0xFFE5EAF1, false);
	}
}
