/*
 * A client-side facade over skin drawing. Panel, button and scrollbar calls pass straight to
 * SpawnControlUiSkin or SpawnFlyoutUi. The toolbar button first tries the shared editor renderer
 * by reflection and otherwise draws its own glyph fallback.
 */
package net.lorvifen.spawncontrol.client;

import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@Environment(EnvType.CLIENT)
final class SpawnerSkin {
	/**
	 * Constant names must match the shared renderer's ToolbarIcon enum, because the lookup goes by
	 * name().
	 */
	enum ToolbarIcon {
		BACK,
		FORWARD,
		EDITORS,
		CREATE_NEW,
		LOAD,
		SAVE,
		SAVE_AS,
		RESET
	}

	static void drawClientMainPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) {
		SpawnControlUiSkin.drawMainPanel(g, x, y, w, h, fill, border);
	}

	static void drawClientPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) {
		SpawnControlUiSkin.drawPanel(g, x, y, w, h, fill, border);
	}

	/**
	 * Draws exactly like drawClientPanel.
	 */
	static void drawClientInnerPanel(
			GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) {
		SpawnControlUiSkin.drawPanel(g, x, y, w, h, fill, border);
	}

	/** Flyout panel; fill and border are ignored in favor of the flyout skin. */
	static void drawClientFlyoutPanel(
			GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) {
		SpawnFlyoutUi.panel(g, x, y, w, h);
	}

	static boolean drawClientButton(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean active, boolean over) {
		return SpawnControlUiSkin.drawButton(g, x, y, w, h, active, over);
	}

	static boolean drawClientScrollbar(
			GuiGraphicsExtractor g, int x, int y, int w, int h, int ty, int th, boolean active, boolean drag) {
		return SpawnControlUiSkin.drawScrollbar(g, x, y, w, h, ty, th, active, drag);
	}

	/** Toolbar button with shared DRM vector icons when available. */
	static void drawClientToolbarButton(
			GuiGraphicsExtractor g,
			Font font,
			int x,
			int y,
			int w,
			int h,
			ToolbarIcon icon,
			String label,
			boolean active,
			boolean over,
			boolean selected) {
		if (DrmCompat.isLoaded()) {
			try {
				Class<?> iconType = Class.forName("net.lorvifen.gameeditor.client.DrmUiSkinRenderer$ToolbarIcon");
				// A constant missing from the shared enum throws NoSuchFieldException, which is
				// caught below and leads to the fallback.
				Object drmIcon = iconType.getField(icon.name()).get(null);
				// The bridge returns null when the editor is absent or the call fails, so only an
				// explicit TRUE skips the fallback.
				Object drawn = SpawnerUiBridge.invoke(
						"net.lorvifen.gameeditor.client.DrmUiSkinRenderer",
						null,
						"drawClientToolbarButton",
						new Class<?>[] {
							GuiGraphicsExtractor.class, Font.class, int.class, int.class, int.class, int.class,
							iconType, String.class, boolean.class, boolean.class, boolean.class
						},
						g,
						font,
						x,
						y,
						w,
						h,
						drmIcon,
						label,
						active,
						over,
						selected);
				if (Boolean.TRUE.equals(drawn)) return;
			} catch (ReflectiveOperationException | LinkageError ignored) {
				// Missing reflective accessibility or unavailable shared UI must not affect the
				// standalone editor layout.
			}
		}
		// The switch covers every ToolbarIcon, so adding a constant requires a new case here.
		String glyph = switch (icon) {
			case BACK -> "←";
			case FORWARD -> "→";
			case EDITORS -> "E";
			case CREATE_NEW -> "+";
			case LOAD -> "L";
			case SAVE -> "S";
			case SAVE_AS -> "S+";
			case RESET -> "R";
		};
		g.fill(x, y, x + w, y + h,
				!active ? 0xFF171B21 : over ? 0xFF2C3440 : 0xFF20252D);
		// The bright border appears only when the button is both active and hovered.
		g.outline(x, y, w, h, active && over ? 0xFF9DC5FF : 0xFF48515F);
		// Centred horizontally by text width; vertically it assumes 8-pixel glyphs, e.g. h=20 puts
		// text at y+6.
		g.text(font, glyph, x + (w - font.width(glyph)) / 2, y + (h - 8) / 2,
				active ? 0xFFE8ECF5 : 0xFF707986, false);
	}
}
