/*
 * Collects a name and id, then sends the parent's current draft to be saved as a set or target
 * preset. The constructor records the lowercased ids of existing presets of the same kind, so the
 * first save on a clashing id only shows a warning and relabels the button, and the second one
 * sends. Editing either field clears that confirmation. Once setResult reports success, the button
 * reads Close and the next click returns to the parent screen.
 */
package net.lorvifen.spawncontrol.client;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.lorvifen.spawncontrol.profile.SpawnPreset;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
final class PresetSaveAsScreen extends DrmEditorScreen implements SpawnFlyoutOwner {
	/**
	 * kind matches the preset kind strings used for filtering, and the two keys supply the title
	 * and context line.
	 */
	enum Mode { SET("SET", "editor.drm_spawn_control.preset.save_set.title", "editor.drm_spawn_control.preset.save_set.context"), TARGET("TARGET", "editor.drm_spawn_control.preset.save_target.title", "editor.drm_spawn_control.preset.save_target.context"); private final String kind; private final String titleKey; private final String contextKey; Mode(String kind, String titleKey, String contextKey) { this.kind = kind; this.titleKey = titleKey; this.contextKey = contextKey; } }

	private final SpawnControlScreen parent;
	private final Mode mode;
	private final String targetKey;
	/**
	 * Lowercased ids, so the overwrite check ignores case.
	 */
	private final Set<String> existingIds = new HashSet<>();
	private int panelX;
	private int panelY;
	private int panelW;
	private int panelH;
	private EditBox nameField;
	private EditBox idField;
	private DrmButton saveButton;
	/**
	 * Set by the first save on a clashing id and cleared by any field edit.
	 */
	private boolean overwriteConfirmed;
	/**
	 * After a successful save, the save button only closes the screen.
	 */
	private boolean saved;
	private boolean success = true;
	private String result = "";

	PresetSaveAsScreen(SpawnControlScreen parent, java.util.List<EditorSnapshot.PresetEntry> presets, Mode mode, String targetKey) {
		super(Component.translatable(mode.titleKey));
		this.parent = parent;
		this.mode = mode;
		this.targetKey = targetKey == null ? "" : targetKey;
		if (presets != null) {
			// Only presets of the same kind count as clashes, so a set and a target may share an
			// id without a warning.
			for (EditorSnapshot.PresetEntry preset : presets) if (mode.kind.equalsIgnoreCase(preset.kind)) existingIds.add(preset.id.toLowerCase(Locale.ROOT));
		}
	}

	@Override public net.minecraft.client.gui.screens.Screen flyoutParent() { return parent; }

	@Override
	protected void init() {
		// The panel is clamped to 360..640 wide and 160..180 high.
		panelW = Math.min(640, Math.max(360, width - 80));
		panelH = Math.min(180, Math.max(160, height - 100));
		panelX = (width - panelW) / 2;
		panelY = (height - panelH) / 2;
		int labelWidth = 94;
		// Fields start 112 pixels in and are 130 narrower than the panel; extractRenderState
		// repeats these numbers as literals for the frames.
		int fieldX = panelX + 18 + labelWidth;
		int fieldW = panelW - 36 - labelWidth;
		String defaultId = mode == Mode.SET ? "spawn_set" : SpawnPreset.cleanPresetId(targetKey, "target_preset");
		// For a target preset the default name is the target key, which can be empty and then
		// fails the missing-identity check.
		String defaultName = mode == Mode.SET ? "Spawn Set" : targetKey;
		nameField = field(fieldX, panelY + 56, fieldW, "editor.drm_spawn_control.preset.name", defaultName, 128);
		idField = field(fieldX, panelY + 88, fieldW, "editor.drm_spawn_control.preset.id", defaultId, 64);
		int footerY = panelY + panelH - 30;
		saveButton = addRenderableWidget(new DrmButton(panelX + panelW - 208, footerY, 100, 20, Component.translatable("editor.drm_spawn_control.toolbar.save_as"), button -> save(), false));
		addRenderableWidget(new DrmButton(panelX + panelW - 100, footerY, 82, 20, Component.translatable("editor.drm_spawn_control.cancel"), button -> onClose(), false));
	}

	private EditBox field(int x, int y, int width, String hintKey, String value, int maxLength) {
		// The text box sits 6 and 5 pixels inside the 20-high frame drawn by drawField and is at
		// least 12 wide.
		EditBox box = new EditBox(font, x + 6, y + 5, Math.max(12, width - 12), 10, Component.translatable(hintKey));
		box.setBordered(false);
		box.setMaxLength(maxLength);
		box.setHint(Component.translatable(hintKey));
		box.setValue(value);
		// Any edit requires the overwrite warning to be confirmed again.
		box.setResponder(ignored -> overwriteConfirmed = false);
		return addRenderableWidget(box);
	}

	/**
	 * The parent is drawn with the mouse far off-screen so its widgets show no hover.
	 */
	@Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) { SpawnFlyoutOwner.base(parent).extractRenderState(graphics, -10_000, -10_000, partialTick);
		SpawnFlyoutUi.backdrop(graphics, width, height);
		graphics.nextStratum();
		graphics.pose().pushMatrix();
		PortGui.translate(graphics, 0.0D, 0.0D, SpawnFlyoutUi.LAYER_Z);
		try {
		SpawnFlyoutUi.panel(graphics, panelX, panelY, panelW, panelH);
		graphics.text(font, title, panelX + 18, panelY + 16, 0xFFA7FF70, false);
		graphics.text(font, Component.translatable(mode.contextKey), panelX + 18, panelY + 34, 0xFFAEB7C5, false);
		graphics.text(font, Component.translatable("editor.drm_spawn_control.preset.name"), panelX + 18, panelY + 61, 0xFFD8DDE8, false);
		graphics.text(font, Component.translatable("editor.drm_spawn_control.preset.id"), panelX + 18, panelY + 93, 0xFFD8DDE8, false);
		int fieldX = panelX + 112;
		int fieldW = panelW - 130;
		drawField(graphics, fieldX, panelY + 56, fieldW, nameField.isFocused());
		drawField(graphics, fieldX, panelY + 88, fieldW, idField.isFocused());
		if (!result.isBlank()) graphics.text(font, localize(result), panelX + 18, panelY + panelH - 47, success ? 0xFFA7FF70 : 0xFFFF6B6B, false);
		graphics.nextStratum();
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		} finally { graphics.pose().popMatrix(); }
	}

	/**
	 * When the skin draws nothing, a dark fill with an outline is used, and the outline turns
	 * light blue while focused.
	 */
	private void drawField(GuiGraphicsExtractor graphics, int x, int y, int width, boolean focused) { if (!SpawnControlUiSkin.drawTextField(graphics, x, y, width, 20, focused)) { graphics.fill(x, y, x + width, y + 20, 0xFF141B25); graphics.outline(x, y, width, 20, focused ? 0xFF9DC5FF : 0xFF5A6573); } }

	/**
	 * The id is normalized by SpawnPreset.cleanPresetId with an empty fallback, so an id that
	 * cleans to blank is rejected along with a blank name.
	 */
	private void save() { if (saved) { onClose(); return; } String id = SpawnPreset.cleanPresetId(idField.getValue(), "");
		String name = nameField.getValue().trim();
		if (id.isBlank() || name.isBlank()) { setResult(false, "editor.drm_spawn_control.preset.missing_identity"); return; } if (existingIds.contains(id.toLowerCase(Locale.ROOT)) && !overwriteConfirmed) { overwriteConfirmed = true; setResult(false, "editor.drm_spawn_control.preset.overwrite_warning");
			saveButton.setMessage(Component.translatable("editor.drm_spawn_control.preset.overwrite")); return; }
		result = "editor.drm_spawn_control.status.waiting";
		success = true;
		// Target saves carry the target key; both kinds send the draft JSON and no conflict mode.
		SpawnControlNetwork.preset(mode == Mode.SET ? "save-set" : "save-target", id, name, targetKey, "", parent.draftJson());
	}

	/**
	 * A success locks the screen into its saved state; a failure leaves saving possible again.
	 */
	void setResult(boolean success, String message) {
		this.success = success;
		this.result = message == null ? "" : message;
		if (success) {
			saved = true;
			if (saveButton != null) saveButton.setMessage(Component.translatable("editor.drm_spawn_control.close"));
		}
	}

	/**
	 * True only when saving a target preset.
	 */
	boolean keepsDraftOnRefresh() { return mode == Mode.TARGET; }

	/**
	 * Passes a fresh snapshot to the parent so its preset list stays current.
	 */
	void refreshPresetLibrary(EditorSnapshot snapshot) { parent.updatePresetLibrary(snapshot); }

	private Component localize(String value) { return value.startsWith("editor.") ? Component.translatable(value) : Component.literal(value); }

	@Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { if (keyCode == 41) { onClose(); return true; } return super.keyPressed(keyCode, scanCode, modifiers); }

	@Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }

	@Override public boolean isPauseScreen() { return false; }
}
