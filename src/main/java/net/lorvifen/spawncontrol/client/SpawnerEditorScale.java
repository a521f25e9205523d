/*
 * Picks a render scale that shrinks the editor just enough to fit a minimum area, snapped to whole
 * screen pixels, and converts the window size to editor size at that scale.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.Minecraft;

/// Integer-linear GUI scale with the editor's largest useful reference area.
final class SpawnerEditorScale {
	static final int DEFAULT_MIN_WIDTH = 960;
	static final int DEFAULT_MIN_HEIGHT = 540;
	static final int NPC_BASIC_MIN_WIDTH = 1280;
	static final int NPC_BASIC_MIN_HEIGHT = 680;

	private SpawnerEditorScale() {}

	static double renderScale(int width, int height, int minimumWidth, int minimumHeight) {
		double fit = Math.min(1.0, Math.min((double) Math.max(1, width) / Math.max(1, minimumWidth),
				(double) Math.max(1, height) / Math.max(1, minimumHeight)));
		double gui = Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
		// With fit 0.5, a GUI scale of 2 gives 1 pixel and scale 0.5, while 3 gives floor 1.5 = 1
		// and scale 1/3; the small epsilon stops a product like 0.9999999 from flooring to 0, and
		// a result of 0 falls back to the raw fit.
		int pixels = (int) Math.floor(fit * gui + 1.0e-6);
		return fit >= 1.0 ? 1.0 : pixels >= 1 ? pixels / gui : fit;
	}

	static int editorWidth(int width, double scale, int minimum) {
		// A width of 480 at scale 0.5 gives 960; results below the minimum are raised to it.
		return Math.max(minimum, (int) Math.round(Math.max(1, width) / Math.max(1.0e-9, scale)));
	}

	static int editorHeight(int height, double scale, int minimum) {
		return Math.max(minimum, (int) Math.round(Math.max(1, height) / Math.max(1.0e-9, scale)));
	}
}
