/*
 * Draws the editor's panels, dividers and controls, first trying an optional skin renderer reached
 * by reflection and otherwise falling back to plain fills and outlines. The nested bridge looks up
 * the renderer's methods once, when this class initializes. Any failure there leaves the bridge
 * null, and any failure in a later call switches it off for good, logging once. Some methods
 * return false when the skin did not draw, so the caller must draw its own version. The toolbar,
 * navigation, switch and checkbox methods always draw something and return true.
 */
package net.lorvifen.spawncontrol.client;

import java.lang.reflect.Method;
import java.util.Locale;

import net.lorvifen.spawncontrol.DrmSpawnControlMod;
import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

final class SpawnControlUiSkin {
	private static final int PANEL_FILL = 0xB51F2228;
	private static final int PANEL_BORDER = 0xFF3A3F4A;
	/**
	 * Null when DrmCompat reports the skin as not loaded or its required methods could not be
	 * found.
	 */
	private static final DrmRendererBridge DRM = DrmRendererBridge.create();

	private SpawnControlUiSkin() {
	}

	static final int EDITOR_BACKDROP = 0xD0101116;
	static final int MAIN_FILL = 0xF0181D24;
	static final int MAIN_BORDER = 0xFF6A6789;

	/**
	 * True only while the bridge exists and no reflective call has failed yet.
	 */
	static boolean usingDrmSkin() {
		return DRM != null && DRM.healthy;
	}

	static void drawMainPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
		drawMainPanel(guiGraphics, x, y, width, height, MAIN_FILL, MAIN_BORDER);
	}

	static void drawMainPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int fill, int border) {
		// A successful skin call has already drawn the panel. A failed or disabled call falls
		// through to a fill plus outline with the same colors.
		if (DRM != null && DRM.invokeVoid(DRM.mainPanel, guiGraphics, x, y, width, height, fill, border)) return;
		guiGraphics.fill(x, y, x + width, y + height, fill);
		guiGraphics.outline(x, y, width, height, border);
	}

	static void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
		drawPanel(guiGraphics, x, y, width, height, PANEL_FILL, PANEL_BORDER);
	}

	static void drawPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, int fill, int border) {
		if (DRM != null && DRM.invokeVoid(DRM.innerPanel, guiGraphics, x, y, width, height, fill, border)) return;
		guiGraphics.fill(x, y, x + width, y + height, fill);
		guiGraphics.outline(x, y, width, height, border);
	}

	static void drawDivider(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int color) {
		if (DRM != null && DRM.invokeVoid(DRM.divider, guiGraphics, x, y, width, color)) return;
		// Width is clamped to at least 1, so a zero or negative width still draws a single pixel.
		guiGraphics.fill(x, y, x + Math.max(1, width), y + 1, color);
	}

	static void drawVerticalDivider(GuiGraphicsExtractor guiGraphics, int x, int y, int height, int color) {
		if (DRM != null && DRM.invokeVoid(DRM.verticalDivider, guiGraphics, x, y, height, color)) return;
		guiGraphics.fill(x, y, x + 1, y + Math.max(1, height), color);
	}

	/**
	 * Returns false when the skin is missing, disabled or does not return TRUE, and the caller
	 * must then draw the button itself.
	 */
	static boolean drawButton(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, boolean enabled, boolean hovered) {
		return DRM != null && DRM.invokeBoolean(DRM.button, guiGraphics, x, y, width, height, enabled, hovered);
	}

	static boolean drawToolbarButton(GuiGraphicsExtractor guiGraphics, Font font, int x, int y, int width, int height,
		String label, boolean enabled, boolean hovered) {
		if (DRM != null && DRM.invokeBoolean(DRM.toolbarButton, guiGraphics, font, x, y, width, height, label, enabled, hovered)) return true;
		// The fallback derives a short glyph from the label text, so a label it does not know
		// shows "?".
		return drawFallbackToolbarButton(guiGraphics, font, x, y, width, height, label, enabled, hovered, toolbarGlyph(label));
	}

	static boolean drawNavigationButton(GuiGraphicsExtractor guiGraphics, Font font, int x, int y, int width, int height,
		String direction, String label, boolean enabled, boolean hovered) {
		// The icon overload is optional, so it is checked on its own. "BACK" picks the back icon
		// or arrow, and any other direction picks the forward one.
		if (DRM != null && DRM.navigationButton != null && DRM.invokeBoolean(DRM.navigationButton,
			guiGraphics, font, x, y, width, height, "BACK".equals(direction) ? DRM.backIcon : DRM.forwardIcon,
			label, enabled, hovered)) return true;
		return drawFallbackToolbarButton(guiGraphics, font, x, y, width, height, label, enabled, hovered,
			"BACK".equals(direction) ? "\u2190" : "\u2192");
	}

	private static boolean drawFallbackToolbarButton(GuiGraphicsExtractor guiGraphics, Font font, int x, int y, int width, int height,
		String label, boolean enabled, boolean hovered, String glyph) {
		int fill = !enabled ? 0xFF171B21 : hovered ? 0xFF2C3440 : 0xFF20252D;
		int border = !enabled ? 0xFF343B46 : hovered ? 0xFF9DC5FF : 0xFF48515F;
		guiGraphics.fill(x, y, x + width, y + height, fill);
		guiGraphics.outline(x, y, width, height, border);
		int color = enabled ? 0xFFE8ECF5 : 0xFF707986;
		// The glyph is centered horizontally and placed assuming 8-pixel text. For example, height
		// 20 gives a top offset of 6, and heights below 10 still keep it 1 pixel below the top.
		guiGraphics.text(font, glyph, x + (width - font.width(glyph)) / 2,
			y + Math.max(1, (height - 8) / 2), color, false);
		// The tooltip sits 3 pixels below the button and is 12 pixels wider than the label and 18
		// tall. It is centered on the button but never starts left of x=2.
		if (hovered && label != null && !label.isBlank()) {
			int tipWidth = font.width(label) + 12;
			int tipX = Math.max(2, x + (width - tipWidth) / 2);
			int tipY = y + height + 3;
			guiGraphics.fill(tipX, tipY, tipX + tipWidth, tipY + 18, 0xFF20252D);
			guiGraphics.outline(tipX, tipY, tipWidth, 18, MAIN_BORDER);
			guiGraphics.text(font, label, tipX + (tipWidth - font.width(label)) / 2,
				tipY + 5, color, false);
		}
		return true;
	}

	static boolean drawTextField(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, boolean focused) {
		return DRM != null && DRM.invokeBoolean(DRM.textField, guiGraphics, x, y, width, height, focused);
	}

	static boolean drawListCard(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, boolean selected, boolean hovered) {
		return DRM != null && DRM.invokeBoolean(DRM.listCard, guiGraphics, x, y, width, height, selected, hovered);
	}

	static void drawSecondaryButton(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, boolean selected, boolean hovered) {
		// The flat fill is drawn only when the skin's list card was not drawn.
		if (!drawListCard(guiGraphics, x, y, width, height, selected, hovered)) {
			guiGraphics.fill(x, y, x + width, y + height,
				selected ? 0xFF29445B : hovered ? 0xFF2C3440 : 0xFF20252D);
		}
		// The 2-pixel underline marks the selected button in both skin and fallback drawing.
		if (selected) guiGraphics.fill(x, y + height - 2, x + width, y + height, 0xFF8DB7FF);
	}

	static boolean drawPreviewPanel(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height) {
		return DRM != null && DRM.invokeBoolean(DRM.previewPanel, guiGraphics, x, y, width, height);
	}

	static boolean drawScrollbar(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height,
		int handleY, int handleHeight, boolean scrollable, boolean hovered) {
		return DRM != null && DRM.invokeBoolean(DRM.scrollbar, guiGraphics, x, y, width, height,
			handleY, handleHeight, scrollable, hovered);
	}

	static boolean drawSwitch(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, boolean on, boolean enabled) {
		if (DRM != null && DRM.invokeBoolean(DRM.switchControl, guiGraphics, x, y, width, height, on, enabled)) return true;
		int track = !enabled ? 0xFF242930 : on ? 0xFF2A5D34 : 0xFF303640;
		int border = !enabled ? 0xFF454C57 : on ? 0xFFA7FF70 : 0xFF687180;
		guiGraphics.fill(x, y, x + width, y + height, track);
		guiGraphics.outline(x, y, width, height, border);
		// The knob is the track size minus 4, clamped to 8..12 wide and 8..13 tall. For example, a
		// 30x16 switch gets a 12x12 knob, 2 pixels from the right edge when on and from the left
		// edge when off.
		int knobWidth = Math.min(12, Math.max(8, width - 4));
		int knobHeight = Math.min(13, Math.max(8, height - 4));
		int knobX = on ? x + width - knobWidth - 2 : x + 2;
		int knobY = y + (height - knobHeight) / 2;
		guiGraphics.fill(knobX, knobY, knobX + knobWidth, knobY + knobHeight,
			!enabled ? 0xFF5C626C : on ? 0xFFE4FBD9 : 0xFFB4BBC5);
		return true;
	}

	static boolean drawCheckbox(GuiGraphicsExtractor guiGraphics, int x, int y, int width, int height, boolean selected) {
		if (DRM != null && DRM.invokeBoolean(DRM.checkbox, guiGraphics, x, y, width, height, selected)) return true;
		// The box side is the smaller cell dimension minus 2, clamped to 9..13. For example, a
		// 20x20 cell gives a 13-pixel box whose checked mark is inset by 3 on each side, leaving 7
		// pixels.
		int size = Math.max(9, Math.min(13, Math.min(width, height) - 2));
		int boxX = x + (width - size) / 2;
		int boxY = y + (height - size) / 2;
		guiGraphics.fill(boxX, boxY, boxX + size, boxY + size, 0xFF171B21);
		guiGraphics.outline(boxX, boxY, size, size, selected ? 0xFFA7FF70 : 0xFF687180);
		if (selected) guiGraphics.fill(boxX + 3, boxY + 3, boxX + size - 3, boxY + size - 3, 0xFFA7FF70);
		return true;
	}

	private static String toolbarGlyph(String label) {
		// The label is lowercased and stripped of spaces, underscores and hyphens, so "Save As",
		// "save_as" and "save-as" all map to "S+". A null label becomes the empty key and gets
		// "?".
		String key = label == null ? "" : label.toLowerCase(Locale.ROOT)
			.replace(" ", "").replace("_", "").replace("-", "");
		return switch (key) {
			case "new", "createnew", "\uc0c8\ub85c\ub9cc\ub4e4\uae30" -> "+";
			case "reset", "\ucd08\uae30\ud654" -> "R";
			case "load", "\ubd88\ub7ec\uc624\uae30" -> "L";
			case "save", "\uc800\uc7a5" -> "S";
			case "saveas", "\ub2e4\ub978\uc774\ub984\uc800\uc7a5",
				"\ub2e4\ub978\uc774\ub984\uc73c\ub85c\uc800\uc7a5",
				"\ub2e4\ub978\uc774\ub984\uc73c\ub85c" -> "S+";
			case "editor", "editors", "\uc5d0\ub514\ud130",
				"\ud3b8\uc9d1\uae30" -> "E";
			default -> "?";
		};
	}

	/**
	 * Holds reflective handles to static methods of the skin renderer class. The constructor
	 * throws if any required method is missing, while the icon overload and its two icon values
	 * are looked up only if present.
	 */
	private static final class DrmRendererBridge {
		private final Method mainPanel, innerPanel, divider, verticalDivider, button, toolbarButton;
		private Method navigationButton;
		private Object backIcon, forwardIcon;
		private final Method textField, switchControl, checkbox, listCard, previewPanel, scrollbar;
		/**
		 * Cleared on the first failed call and never set again, so one error turns the skin off
		 * for all later drawing.
		 */
		private boolean healthy = true;
		private boolean failureLogged;

		private DrmRendererBridge(Class<?> type) throws NoSuchMethodException {
			mainPanel = type.getMethod("drawClientMainPanel", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class, int.class, int.class);
			innerPanel = type.getMethod("drawClientInnerPanel", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class, int.class, int.class);
			divider = type.getMethod("drawClientDivider", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class);
			verticalDivider = type.getMethod("drawClientVerticalDivider", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class);
			button = type.getMethod("drawClientButton", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class, boolean.class, boolean.class);
			toolbarButton = type.getMethod("drawClientToolbarButton", GuiGraphicsExtractor.class,
				Font.class, int.class, int.class, int.class, int.class,
				String.class, boolean.class, boolean.class);
			try {
				Class<?> icon = Class.forName("net.lorvifen.gameeditor.client.DrmUiSkinRenderer$ToolbarIcon");
				backIcon = icon.getField("BACK").get(null);
				forwardIcon = icon.getField("FORWARD").get(null);
				// navigationButton is assigned last, so it stays null unless the icon class, both
				// constants and the overload are all found. drawNavigationButton checks only this
				// field.
				navigationButton = type.getMethod("drawClientToolbarButton", GuiGraphicsExtractor.class,
					Font.class, int.class, int.class, int.class, int.class,
					icon, String.class, boolean.class, boolean.class);
			} catch (ReflectiveOperationException ignored) {
				// Icon navigation is optional; without it the drawn navigation fallback is used.
			}
			textField = type.getMethod("drawClientTextField", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class, boolean.class);
			switchControl = type.getMethod("drawClientSwitch", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class, boolean.class, boolean.class);
			checkbox = type.getMethod("drawClientCheckbox", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class, boolean.class);
			listCard = type.getMethod("drawClientListCard", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class, boolean.class, boolean.class);
			previewPanel = type.getMethod("drawClientNpcPreviewPanel", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class);
			scrollbar = type.getMethod("drawClientScrollbar", GuiGraphicsExtractor.class,
				int.class, int.class, int.class, int.class, int.class, int.class,
				boolean.class, boolean.class);
		}

		private static DrmRendererBridge create() {
			// When DrmCompat.isLoaded() is false, no reflection is attempted and every draw uses
			// the fallback.
			if (!DrmCompat.isLoaded()) return null;
			try {
				return new DrmRendererBridge(Class.forName("net.lorvifen.gameeditor.client.DrmUiSkinRenderer"));
			} catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
				DrmSpawnControlMod.LOGGER.warn("DRM UI skin is unavailable; Spawn Control will use drawing mode: {}",
					exception.toString());
				return null;
			}
		}

		private boolean invokeVoid(Method method, Object... arguments) {
			if (!healthy) return false;
			try {
				// The renderer methods are static, so the receiver is null. An exception thrown
				// inside the skin arrives wrapped as InvocationTargetException and also disables
				// the bridge.
				method.invoke(null, arguments);
				return true;
			} catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
				disable(exception);
				return false;
			}
		}

		private boolean invokeBoolean(Method method, Object... arguments) {
			if (!healthy) return false;
			try {
				// Only a Boolean TRUE result counts as drawn. False, null or any other value
				// leaves the caller to draw its fallback.
				return Boolean.TRUE.equals(method.invoke(null, arguments));
			} catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
				disable(exception);
				return false;
			}
		}

		private void disable(Throwable failure) {
			healthy = false;
			// The flag limits the warning to a single log line however many times disable runs.
			if (!failureLogged) {
				failureLogged = true;
				DrmSpawnControlMod.LOGGER.warn(
					"DRM UI skin call failed; switched Spawn Control to drawing mode: {}",
					failure.toString());
			}
		}
	}
}
