package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Draws nothing; the owning screen paints its face. */
final class SpawnerInvisibleButton extends PortButton {
	SpawnerInvisibleButton(int x, int y, int width, int height, OnPress onPress) {
		super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
	}
}
