/*
 * Wraps either a single-line or a multiline text field behind one Input type, so screens route
 * focus, mouse and keys without checking which field it holds. Only the key modelData gets the
 * multiline field, 72 high; every other key gets a single-line field, 18 high. Each method picks
 * the target by whether multi is null.
 */
package net.lorvifen.spawncontrol.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/// Shared text controls for the spawner editor.
@Environment(EnvType.CLIENT)
final class SpawnerEditorWidgets {
	static final class Input {
		/**
		 * Exactly one of box and multi is set, and widget points at that one.
		 */
		final String key; final SpawnTextField box; final SpawnMultilineField multi; final AbstractWidget widget; final int x, y, w, h; final boolean modal;
		Input(Font font, String key, String value, int x, int y, int width, int max, boolean modal, boolean editable) {
			this.key = key; this.x = x; this.y = y; w = width; this.modal = modal;
			h = key.equals("modelData") ? 72 : 18;
			String labelKey = "spawner.drm_spawn_control.field." + key;
			// I18n.get returns its argument when no translation exists, so equality means the
			// label is missing. A few keys then try another key, and if that also has no
			// translation, the raw key becomes a literal label.
			if (I18n.get(labelKey).equals(labelKey)) {
				String s = switch (key) { case "search" -> "search_catalog"; case "saveName" -> "filename"; case "selected" -> "choose"; default -> key; };
				labelKey = "spawner.drm_spawn_control." + s;
			}
			Component label = !I18n.get(labelKey).equals(labelKey) ? Component.translatable(labelKey) : Component.literal(key);
			if (key.equals("modelData")) { multi = new SpawnMultilineField(font, x, y, width, h, label, max, value); box = null; widget = multi.widget(); widget.active = editable; }
			else { multi = null; box = new SpawnTextField(font, x, y, width, h, label); box.setMaxLength(max); box.setValue(value); box.setEditable(editable); widget = box; }
		}
		/**
		 * Only for single-line inputs, since box is null for modelData.
		 */
		void hint(Component label) { box.setHint(label); box.setMessage(label); }
		String text() { return multi == null ? box.getValue() : multi.value(); }
		/**
		 * Writes only when the value differs, so repeating the same text leaves the field as it
		 * is.
		 */
		void text(String value) { if (!text().equals(value)) { if (multi == null) box.setValue(value); else multi.value(value); } }
		void focus(boolean value) { widget.setFocused(value); }
		/**
		 * The multiline field's hit box is 8 pixels wider than w.
		 */
		boolean contains(double mx, double my) { return mx >= x && mx < x + w + (multi == null ? 0 : 8) && my >= y && my < y + h; }
		void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) { if (multi == null) box.extractRenderState(g, mx, my, partial); else multi.extractRenderState(g, mx, my, partial); }
		/**
		 * Single-line fields go through PortInputs; multiline fields handle the event themselves.
		 */
		boolean click(double x, double y, int b) { return multi == null ? PortInputs.click(box, x, y, b) : multi.mouseClicked(x, y, b); }
		boolean release(double x, double y, int b) { return multi == null ? PortInputs.release(box, x, y, b) : multi.mouseReleased(x, y, b); }
		boolean drag(double x, double y, int b, double dx, double dy) { return multi == null ? PortInputs.drag(box, x, y, b, dx, dy) : multi.mouseDragged(x, y, b, dx, dy); }
		boolean key(int k, int s, int m) { return multi == null ? box.keyPressed(new KeyEvent(k, s, m)) : multi.keyPressed(k, s, m); }
		boolean character(char c, int m) { return multi == null ? box.charTyped(new CharacterEvent(c)) : multi.charTyped(c, m); }
		/**
		 * Scrolling applies only to an active multiline field; single-line inputs always return
		 * false.
		 */
		boolean wheel(double x, double y, double delta) { return widget.active && multi != null && multi.wheel(x, y, delta); }
	}
}
