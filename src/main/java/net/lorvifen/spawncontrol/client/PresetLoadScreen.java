/*
 * Shows a modal list of saved presets, filtered by kind ("SET" or "TARGET") and a search query,
 * and sends a load or import request for the chosen entry. init lays widgets out on a virtual
 * canvas shrunk by scale, and every render and mouse handler divides coordinates by the same scale
 * so hit tests line up with the layout. rebuildPresets filters, sorts, clamps the scroll, drops a
 * selection that is no longer visible and refreshes the buttons; it runs on init, on every search
 * edit and on a tab change. Loading a whole set takes two clicks, tracked by confirmedSetId, and
 * picking another row or tab clears that confirmation.
 */
package net.lorvifen.spawncontrol.client;

import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.lorvifen.spawncontrol.persistence.SpawnPresetStore;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
final class PresetLoadScreen extends DrmEditorScreen implements SpawnFlyoutOwner {
	/**
	 * Stays 1.0 until init computes the render scale; mouse coordinates are divided by it and
	 * drawing is multiplied by it.
	 */
	private double scale = 1.0D;
/**
 * Minimum row height passed to LabelFlow.rowHeight; rows can grow beyond it when labels wrap.
 */
private static final int MIN_ROW_HEIGHT = 22;
	private final SpawnControlScreen parent;
	/**
	 * Immutable copy of the presets given to the constructor, or an empty list when null.
	 */
	private final java.util.List<EditorSnapshot.PresetEntry> allPresets;
	private final java.util.List<EditorSnapshot.PresetEntry> visiblePresets = new java.util.ArrayList<>();
	/**
	 * kind is the active tab and is compared case-insensitively with each preset's kind when
	 * filtering.
	 */
	private final DrmScrollBar scrollbar = new DrmScrollBar(); private String kind = "SET";
	private SpawnPresetStore.ConflictMode conflictMode = SpawnPresetStore.ConflictMode.REPLACE;
	/**
	 * An empty id means nothing is selected, which keeps the load button inactive.
	 */
	private String selectedId = "";
	private int panelX;
	private int panelY;
	private int panelW;
	private int panelH;
	private int listX;
	private int listY;
	private int listW;
	private int listH;
	/**
	 * Index of the first drawn row; each scrollbar interaction copies it back from
	 * scrollbar.offset().
	 */
	private int scroll;
	private EditBox search;
	private DrmButton setTabButton;
	private DrmButton targetTabButton;
	private DrmButton conflictButton;
	private DrmButton loadButton;
	private boolean success = true;
	private String result = "";
	/**
	 * Holds the set id that has been clicked once; a second load on the same id sends the request.
	 */
	private String confirmedSetId = "";

	PresetLoadScreen(SpawnControlScreen parent, java.util.List<EditorSnapshot.PresetEntry> presets) {
		super(Component.translatable("editor.drm_spawn_control.preset.load.title"));
		this.parent = parent;
		this.allPresets = presets == null ? java.util.List.of() : java.util.List.copyOf(presets);
	}

	@Override public net.minecraft.client.gui.screens.Screen flyoutParent() { return parent; }

	@Override
	protected void init() {
		int actualW = width;
		int actualH = height;
		// Lay out in scaled coordinates, then restore the real screen size.
		scale = SpawnerEditorScale.renderScale(width, height, SpawnerEditorScale.DEFAULT_MIN_WIDTH, SpawnerEditorScale.DEFAULT_MIN_HEIGHT);
		// Lays out on a virtual canvas. At scale 2.0, a 1920x1080 screen lays out as 960x540.
		// The finally block puts the real size back even if layout throws.
		width = (int) Math.round(width / scale);
		height = (int) Math.round(height / scale);
		try {
		// Carries the typed query over when init runs again, for example after a resize recreates
		// the widgets.
		String query = search == null ? "" : search.getValue();
		// The panel is clamped to 360..640 by 280..360 virtual pixels; on a 960x540 canvas it is
		// 640x360, placed at (160, 90).
		panelW = Math.min(640, Math.max(360, width - 32));
		panelH = Math.min(360, Math.max(280, height - 32));
		panelX = (width - panelW) / 2;
		panelY = (height - panelH) / 2;
		int contentX = panelX + 20;
		int contentW = panelW - 40;
		// The two tab buttons split the content width after an 8-pixel gap.
		setTabButton = addRenderableWidget(new DrmButton(contentX, panelY + 48, (contentW - 8) / 2, 20, Component.empty(), button -> setKind("SET"), false));
		targetTabButton = addRenderableWidget(new DrmButton(contentX + (contentW - 8) / 2 + 8, panelY + 48, (contentW - 8) / 2, 20, Component.empty(), button -> setKind("TARGET"), false));
		conflictButton = addRenderableWidget(new DrmButton(contentX, panelY + 72, contentW, 20, Component.empty(), button -> openConflictPicker(), false));
		search = new SpawnTextField(font, contentX, panelY + 101, contentW, 20, Component.translatable("editor.drm_spawn_control.preset.search"));
		search.setBordered(false);
		search.setMaxLength(128);
		search.setHint(Component.translatable("editor.drm_spawn_control.preset.search"));
		search.setValue(query);
		search.setResponder(value -> rebuildPresets());
		addRenderableWidget(search);
		listX = contentX;
		listY = panelY + 125;
		listW = contentW;
		// Leaves 125 pixels above for the header, tabs, conflict button and search field, and 52
		// below for the status line and footer; a 280-high panel gets a 103-pixel list.
		listH = panelH - 177;
		loadButton = addRenderableWidget(new DrmButton(panelX + panelW - 188, panelY + panelH - 36, 80, 20, Component.translatable("editor.drm_spawn_control.toolbar.load"), button -> load(), false));
		addRenderableWidget(new DrmButton(panelX + panelW - 100, panelY + panelH - 36, 80, 20, Component.translatable("editor.drm_spawn_control.cancel"), button -> onClose(), false));
		updateButtons();
		rebuildPresets();
		}
		finally { width = actualW; height = actualH; }
	}

	/**
	 * The parent is drawn with the mouse far off-screen so none of its widgets show hover, and the
	 * compound division truncates the scaled mouse position back to int.
	 */
	@Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) { SpawnFlyoutOwner.base(parent).extractRenderState(graphics, -10_000, -10_000, partialTick); mouseX /= scale; mouseY /= scale;
		SpawnFlyoutUi.backdrop(graphics, width, height);
		graphics.nextStratum();
		graphics.pose().pushMatrix();
		PortGui.scale(graphics, scale, scale, 1.0D);
		PortGui.translate(graphics, 0.0D, 0.0D, SpawnFlyoutUi.LAYER_Z);
		try {
		SpawnFlyoutUi.panel(graphics, panelX, panelY, panelW, panelH);
		graphics.text(font, title, panelX + 20, panelY + 18, 0xFFA7FF70, false);
		graphics.text(font, Component.translatable("editor.drm_spawn_control.preset.load.context"), panelX + 20, panelY + 34, 0xFFAEB7C5, false);
		renderList(graphics, mouseX, mouseY);
		scrollbar.extractRenderState(graphics, mouseX, mouseY);
		// Red text marks both failures and the pending set-load confirmation, which sets success
		// to false.
		if (!result.isBlank()) graphics.text(font, localize(result), panelX + 20, panelY + panelH - 49, success ? 0xFFA7FF70 : 0xFFFF6B6B, false);
		graphics.nextStratum();
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		} finally { graphics.pose().popMatrix(); }
	}

	private void renderList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		LabelFlow.scissor(graphics, listX, listY, listX + listW, listY + listH);
		for (int slot = 0; slot < visibleRows(); slot++) {
			int index = scroll + slot;
			if (index >= visiblePresets.size()) break;
			EditorSnapshot.PresetEntry preset = visiblePresets.get(index);
			int y = listY + slot * rowHeight();
			boolean selected = preset.id.equals(selectedId);
			boolean hovered = mouseX >= listX && mouseX < listX + listW - 10 && mouseY >= y && mouseY < y + rowHeight() - 2;
			// When the skin draws no card, a plain fill is used; the 10 pixels left on the right
			// keep rows clear of the 4-pixel scrollbar.
			if (!SpawnControlUiSkin.drawListCard(graphics, listX, y, listW - 10, rowHeight() - 2, selected, hovered)) graphics.fill(listX, y, listX + listW - 10, y + rowHeight() - 2, selected ? 0xFF29445B : 0xFF202936);
			// Required mods are appended in brackets; rowHeight builds the same label, so both
			// must stay in step.
			String dependency = preset.requiredMods == null || preset.requiredMods.isEmpty() ? "" : "  [" + String.join(",", preset.requiredMods) + "]";
			String text = preset.displayName + " (" + preset.id + ")" + dependency;
			LabelFlow.draw(graphics, font, text, listX + 7, y + 6, listW - 24, selected ? 0xFFA7FF70 : 0xFFD8DDE8);
		}
		graphics.disableScissor();
	}

	/**
	 * The scrollbar gets the click first, then the widgets, then the list. With 22-pixel rows, a
	 * click 50 pixels below listY picks row 50 / 22 = 2, that is index scroll + 2; a new pick
	 * clears the pending confirmation and the status text.
	 */
	@Override public boolean mouseClicked(double mouseX, double mouseY, int button) { mouseX /= scale; mouseY /= scale;
		if (scrollbar.mouseClicked(mouseX, mouseY, button)) { scroll = scrollbar.offset(); return true; }
		if (super.mouseClicked(mouseX, mouseY, button)) return true;
		if (button == 0 && mouseX >= listX && mouseX < listX + listW - 10 && mouseY >= listY && mouseY < listY + listH) { int index = scroll + ((int) mouseY - listY) / rowHeight(); if (index >= 0 && index < visiblePresets.size()) { selectedId = visiblePresets.get(index).id; confirmedSetId = ""; result = ""; updateButtons(); return true; } } return false; }

	/**
	 * Each wheel notch moves one row, up for positive scrollY; outside the list the event goes to
	 * the widgets.
	 */
	@Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { mouseX /= scale; mouseY /= scale; if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) { scroll = scrollbar.scrollBy(-(int) Math.signum(scrollY)); return true; } return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY); }

	@Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { mouseX /= scale; mouseY /= scale; if (scrollbar.mouseDragged(mouseY, button)) { scroll = scrollbar.offset(); return true; } return super.mouseDragged(mouseX, mouseY, button, dragX, dragY); }

	@Override public boolean mouseReleased(double mouseX, double mouseY, int button) { mouseX /= scale; mouseY /= scale; return scrollbar.mouseReleased(button) || super.mouseReleased(mouseX, mouseY, button); }

	/**
	 * Stores the status shown below the list; a null message clears it.
	 */
	void setResult(boolean success, String message) {
		this.success = success;
		this.result = message == null ? "" : message;
	}

	/**
	 * Selecting the current tab again does nothing; otherwise selection, confirmation, status and
	 * scroll reset before the list is rebuilt for the new kind.
	 */
	private void setKind(String nextKind) {
		if (nextKind == null || nextKind.equals(kind)) return;
		kind = nextKind;
		selectedId = "";
		confirmedSetId = "";
		result = "";
		scroll = 0;
		updateButtons();
		rebuildPresets();
	}

	private void openConflictPicker() {
		Minecraft.getInstance().gui.setScreen(new PresetConflictScreen(this, conflictMode, this::applyConflictMode));
	}

	private void applyConflictMode(SpawnPresetStore.ConflictMode value) {
		// A null choice from the picker falls back to REPLACE.
		conflictMode = value == null ? SpawnPresetStore.ConflictMode.REPLACE : value;
		updateButtons();
	}

	/**
	 * Set loads send no draft, while target imports send the parent's current draft JSON; the
	 * conflict mode name is sent in both cases.
	 */
	private void load() {
		if (selectedId.isBlank()) return;
		// Loading a whole set needs a second click to confirm.
		if ("SET".equals(kind) && !selectedId.equals(confirmedSetId)) {
			confirmedSetId = selectedId;
			result = "editor.drm_spawn_control.preset.confirm_load_set";
			success = false;
			updateButtons();
			return;
		}
		result = "editor.drm_spawn_control.status.waiting";
		success = true;
		SpawnControlNetwork.preset("SET".equals(kind) ? "load-set" : "import-target", selectedId, "", "", conflictMode.name(), "TARGET".equals(kind) ? parent.draftJson() : "");
	}

	private void rebuildPresets() {
		String query = search == null ? "" : search.getValue().trim().toLowerCase(java.util.Locale.ROOT);
		visiblePresets.clear();
		for (EditorSnapshot.PresetEntry preset : allPresets) {
			// The query must be a substring of the lowercased id, display name, target key and
			// required mods joined with spaces; an empty query keeps every preset of the active
			// kind.
			if (!kind.equalsIgnoreCase(preset.kind)) continue; String haystack = (preset.id + " " + preset.displayName + " " + preset.targetKey + " " + String.join(" ", preset.requiredMods == null ? java.util.List.<String>of() : preset.requiredMods)).toLowerCase(java.util.Locale.ROOT); if (!query.isBlank() && !haystack.contains(query)) continue; visiblePresets.add(preset); }
		visiblePresets.sort((left, right) -> String.CASE_INSENSITIVE_ORDER.compare(left.displayName, right.displayName));
		// Clamps scroll to 0..size-visibleRows, for example at most 6 for 10 presets and 4 rows,
		// then takes the scrollbar's own offset so both agree.
		scroll = Math.max(0, Math.min(scroll, Math.max(0, visiblePresets.size() - visibleRows()))); scrollbar.configure(listX + listW - 4, listY, 4, Math.max(1, listH), visiblePresets.size(), visibleRows(), scroll); scroll = scrollbar.offset();
		// A selection hidden by the filter is dropped, so load never acts on a row the user cannot
		// see.
		if (!visiblePresets.stream().anyMatch(preset -> preset.id.equals(selectedId))) selectedId = "";
		updateButtons();
	}

	private void updateButtons() {
		// A "> " prefix marks the active tab.
		if (setTabButton != null) setTabButton.setMessage(Component.literal(("SET".equals(kind) ? "> " : "") + Component.translatable("editor.drm_spawn_control.preset.kind.set").getString()));
		if (targetTabButton != null) targetTabButton.setMessage(Component.literal(("TARGET".equals(kind) ? "> " : "") + Component.translatable("editor.drm_spawn_control.preset.kind.target").getString()));
		// The conflict choice applies only to target imports, so the button is hidden and inactive
		// on the set tab.
		if (conflictButton != null) { conflictButton.visible = "TARGET".equals(kind); conflictButton.active = "TARGET".equals(kind); conflictButton.setMessage(Component.translatable("editor.drm_spawn_control.preset.conflict." + conflictMode.name().toLowerCase(java.util.Locale.ROOT))); }
		if (loadButton != null) loadButton.active = !selectedId.isBlank();
		if (loadButton != null) loadButton.setMessage(Component.translatable("SET".equals(kind) && selectedId.equals(confirmedSetId) ? "editor.drm_spawn_control.preset.confirm_load" : "editor.drm_spawn_control.toolbar.load"));
	}

	/**
	 * At least one row even when the list is shorter than a row.
	 */
	private int visibleRows() { return Math.max(1, listH / rowHeight()); }

	/**
	 * Status values beginning with "editor." are treated as translation keys, and anything else as
	 * literal text.
	 */
	private Component localize(String value) { return value.startsWith("editor.") ? Component.translatable(value) : Component.literal(value); }

	/**
	 * Key code 41 closes the screen the same way Cancel does.
	 */
	@Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { if (keyCode == 41) { onClose(); return true; } return super.keyPressed(keyCode, scanCode, modifiers); }

	@Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }

	@Override public boolean isPauseScreen() { return false; }

/**
 * One height shared by all rows, measured over every visible label at the 24-pixel-narrower width
 * used for drawing; it is recomputed on each call.
 */
private int rowHeight() { return LabelFlow.rowHeight(font, visiblePresets.stream().map(value -> value.displayName + " (" + value.id + ")" + (value.requiredMods == null || value.requiredMods.isEmpty() ? "" : "  [" + String.join(",", value.requiredMods) + "]")).toList(), listW - 24, MIN_ROW_HEIGHT); }
}
