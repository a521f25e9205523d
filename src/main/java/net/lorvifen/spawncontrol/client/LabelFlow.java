/*
 * Static text helpers for the editor screens: measuring wrapped height, drawing wrapped or centred
 * text, and drawing single-line control captions. control first tries a drawing method from the
 * separate editor API when DrmCompat reports it loaded. Otherwise it clips overflowing text and
 * scrolls it back and forth while the mouse hovers. Hover start times live in one static map
 * shared by all callers.
 */
package net.lorvifen.spawncontrol.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

final class LabelFlow {
	/**
	 * Hover start time in milliseconds for each control, keyed by position, width and text.
	 */
	private static final Map<String, Long> HOVERS = new HashMap<>();

	private LabelFlow() {}

	/**
	 * Height of text wrapped at width, never less than one line; null counts as empty text and
	 * widths below 1 are treated as 1.
	 */
	static int height(Font font, String text, int width) {
		return Math.max(font.lineHeight,
			font.split(Component.literal(text == null ? "" : text), Math.max(1, width)).size() * font.lineHeight);
	}

	static int rowHeight(Font font, Collection<String> lines, int width, int minimum) {
		int result = minimum;
		// Adds 10 px of padding to each line's wrapped height and keeps the tallest result, or
		// minimum if that is larger.
		for (String line : lines) result = Math.max(result, height(font, line, width) + 10);
		return result;
	}

	static void draw(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int width, int color) {
		for (FormattedCharSequence line : font.split(Component.literal(text == null ? "" : text), Math.max(1, width))) {
			graphics.text(font, line, x, y, color, false);
			y += font.lineHeight;
		}
	}

	static void centered(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y,
		int width, int height, int color) {
		List<FormattedCharSequence> lines = font.split(text, Math.max(1, width - 10));
		// Centres the wrapped block vertically but starts at least 2 px below y, so text taller
		// than the box runs past its bottom.
		int drawY = y + Math.max(2, (height - lines.size() * font.lineHeight) / 2);
		for (FormattedCharSequence line : lines) {
			graphics.text(font, line, x + (width - font.width(line)) / 2, drawY, color, false);
			drawY += font.lineHeight;
		}
	}

	static void caption(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y,
		int width, int height, int color, int mouseX, int mouseY) {
		control(graphics, font, text, x, y, width, height, color, mouseX, mouseY, true);
	}

	static void row(GuiGraphicsExtractor graphics, Font font, Component text,
		int x, int y, int width, int height, int color, int mouseX, int mouseY) {
		control(graphics, font, text, x, y, width, height, color, mouseX, mouseY, false);
	}

	private static void control(GuiGraphicsExtractor graphics, Font font, Component text,
		int x, int y, int width, int height, int color, int mouseX, int mouseY, boolean centered) {
		// Any reflective or linkage failure falls through to the local drawing below.
		if (DrmCompat.isLoaded()) try {
			Class.forName("net.lorvifen.gameeditor.api.client.EditorLabelUi").getMethod("drawControl",
				GuiGraphicsExtractor.class, Font.class, Component.class, int.class, int.class,
				int.class, int.class, int.class, boolean.class, int.class, boolean.class)
				.invoke(null, graphics, font, text, x, y, width, height, 5, centered, color, false);
			return;
		} catch (ReflectiveOperationException | LinkageError unavailable) {
			// Editor API unavailable: draw locally below.
		}
		int available = Math.max(1, width - 10);
		int actualWidth = font.width(text);
		int overflow = Math.max(0, actualWidth - available);
		String key = x + ":" + y + ":" + width + ":" + text.getString();
		long now = Util.getMillis();
		boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
		double elapsed = 0.0;
		if (hovered && overflow > 0) {
			// The map is emptied once it holds more than 64 entries, which restarts every scroll.
			if (HOVERS.size() > 64) HOVERS.clear();
			elapsed = (now - HOVERS.computeIfAbsent(key, ignored -> now)) / 1000.0;
		} else HOVERS.remove(key);
		// The text scrolls at 24 px per second and holds at each end. With 48 px of overflow, half
		// is 3.2 s: the offset is 0 until 0.6 s, reaches 48 by 2.6 s and holds until 3.8 s. It
		// then falls back to 0 by 5.8 s and stays there through the rest of the 6.4 s cycle.
		double half = overflow / 24.0 + 1.2;
		double cycle = elapsed % (half * 2.0);
		double phase = cycle <= half ? cycle - 0.6 : half * 2.0 - cycle - 0.6;
		int offset = (int) Math.round(Math.min(overflow, Math.max(0, phase * 24.0)));
		// Only overflowing text is clipped, to the box inset by 5 px at the sides and 1 px at the
		// top and bottom.
		if (overflow > 0) scissor(graphics, x + 5, y + 1, x + width - 5, y + height - 1);
		try {
			// Text that fits is centred or indented by 5 px; overflowing text starts at that
			// indent, shifted left by the scroll offset.
			int drawX = overflow == 0
				? (centered ? x + (width - actualWidth) / 2 : x + 5) : x + 5 - offset;
			graphics.text(font, text, drawX, y + (height - font.lineHeight) / 2, color, false);
		} finally {
			// Clipping ends in finally, so a failed draw does not leave the scissor enabled.
			if (overflow > 0) { graphics.nextStratum(); graphics.disableScissor(); }
		}
	}

	static void scissor(GuiGraphicsExtractor graphics, int minX, int minY, int maxX, int maxY) {
		// Moves to the next stratum before enabling the scissor; control ends clipping with
		// nextStratum followed by disableScissor.
		graphics.nextStratum();
		graphics.enableScissor(minX, minY, maxX, maxY);
	}
}
