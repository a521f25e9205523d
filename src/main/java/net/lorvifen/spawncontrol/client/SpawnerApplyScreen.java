/*
 * Screen that fetches a list of file paths from the server, lets the player filter them with the
 * search box and pick one, then asks the server to apply the picked file to the target given at
 * construction. The id of each outgoing request is stored per action, and receive handles only the
 * reply whose id matches, so older replies are dropped. Drawing and clicks work in editor
 * coordinates: render and input divide the mouse position by scale. buildRows recomputes the
 * visible rows from the model and scroll before each draw and each click.
 */
package net.lorvifen.spawncontrol.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.lorvifen.spawncontrol.spawner.SpawnerNetwork;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

@Environment(EnvType.CLIENT)
final class SpawnerApplyScreen extends PortScreen {
	/**
	 * Hit box for a footer button; the height is fixed at 20 to match the button built in
	 * addAction.
	 */
	private record Action(int x, int y, int w, String title, Button button, Runnable run) {
		boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + 20; }
	}
	private record Row(String path, int y, int height, List<FormattedCharSequence> lines) {}
	private final SpawnerApplyModel model; private final List<Action> actions = new ArrayList<>(); private final List<Row> rows = new ArrayList<>();
	private SpawnerEditorWidgets.Input search; private SpawnerEditorWidgets.Input context; private SpawnerEditorWidgets.Input focused;
	private final SpawnerHover rowHover = new SpawnerHover();
	private int editorWidth; private int editorHeight; private int scroll; private int grab; private double scale = 1.0;
	/**
	 * A request id of -1 means nothing was sent yet; init fetches files only while filesRequest is
	 * still -1, so a resize does not fetch again.
	 */
	private boolean dragging; private long filesRequest = -1, applyRequest = -1, statusRequest = -1;
	/**
	 * A non-blank message replaces contextText in the context field; contextText describes the
	 * current target.
	 */
	private String contextText = ""; private String query = ""; private String message = "";
	SpawnerApplyScreen(JsonObject target) { super(Component.translatable("spawner.drm_spawn_control.apply_title")); model = new SpawnerApplyModel(target); updateContext(target); }
	private static String tr(String key, Object... args) { return I18n.get("spawner.drm_spawn_control." + key, args); }
	private void updateContext(JsonObject target) {
		// The target must carry position; a missing or blank path shows the unsaved text instead.
		String path = target.has("path") ? target.get("path").getAsString() : ""; contextText = tr("apply_current", target.get("position").getAsString(), path.isBlank() ? tr("unsaved") : path);
	}
	@Override protected void init() {
		// init runs again on every resize, so widgets and actions are cleared before being
		// rebuilt; the editor area is the window size divided by scale, never below 960 by 540.
		clearWidgets(); actions.clear(); scale = SpawnerEditorScale.renderScale(width, height, SpawnerEditorScale.DEFAULT_MIN_WIDTH, SpawnerEditorScale.DEFAULT_MIN_HEIGHT);
		editorWidth = SpawnerEditorScale.editorWidth(width, scale, SpawnerEditorScale.DEFAULT_MIN_WIDTH); editorHeight = SpawnerEditorScale.editorHeight(height, scale, SpawnerEditorScale.DEFAULT_MIN_HEIGHT);
		SpawnerFlyoutUi.LoadLayout l = layout();
		// Read-only field that shows the pending message when one is set, else the target
		// description.
		context = new SpawnerEditorWidgets.Input(font, "context", message.isBlank() ? contextText : message, l.extensionX(), l.extensionY(), l.extensionWidth(), 16384, true, false);
		search = new SpawnerEditorWidgets.Input(font, "search", query, l.searchX(), l.searchY(), l.searchWidth(), 256, true, true);
		search.box.setHint(Component.translatable("spawner.drm_spawn_control.search_json"));
		// Each edit filters the model again and returns to the top of the list.
		search.box.setResponder(value -> { query = value; model.search(value); scroll = 0; });
		addRenderableWidget(context.box); addRenderableWidget(search.box); focused = search; search.focus(true);
		// Order matters: render treats index 0 as refresh and index 1 as apply when deciding which
		// buttons are active.
		addAction(l.destructiveX(), l.footerY(), "refresh", this::requestFiles); addAction(l.primaryX(), l.footerY(), "apply_json", this::apply); addAction(l.cancelX(), l.footerY(), "cancel", this::onClose);
		if (filesRequest < 0) requestFiles();
	}
	private SpawnerFlyoutUi.LoadLayout layout() { return SpawnerFlyoutUi.jsonLoadLayout(editorWidth, editorHeight); }
	private void addAction(int x, int y, String key, Runnable run) {
		String text = tr(key); int w = font.width(text) + 16;
		Button button = addRenderableWidget(new SpawnerInvisibleButton(x, y, w, 20, pressed -> run.run())); actions.add(new Action(x, y, w, text, button, run));
	}
	/**
	 * Does nothing while the model reports a pending request; context is null if this runs before
	 * init has built it.
	 */
	private void requestFiles() { if (model.pending()) return; filesRequest = SpawnerNetwork.request("files", new JsonObject()); message = tr("waiting"); if (context != null) context.text(message); }
	/**
	 * The payload comes from model.beginApply, reached only when model.canApply allows it.
	 */
	private void apply() { if (!model.canApply()) return; applyRequest = SpawnerNetwork.request("apply_file", model.beginApply()); message = tr("waiting"); context.text(message); }
	private void buildRows() {
		// Clamps scroll so the last page stays full: with 25 visible paths and room for 10 rows,
		// scroll stays in 0..15.
		SpawnerFlyoutUi.LoadLayout l = layout(); List<String> visible = model.visible(); int count = SpawnerListUi.visible(l); scroll = Math.max(0, Math.min(scroll, Math.max(0, visible.size() - count))); rows.clear();
		for (int i = scroll; i < Math.min(visible.size(), scroll + count); i++) { SpawnerListUi.Row rect = SpawnerListUi.row(l, i - scroll); String path = visible.get(i); rows.add(new Row(path, rect.y(), rect.height(), List.of(Component.literal(path).getVisualOrderText()))); }
	}
	@Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
		// Converts window coordinates to editor coordinates; at scale 0.5 a mouse x of 300 becomes
		// 600.
		int mx = (int) (mouseX / scale); int my = (int) (mouseY / scale);
		g.pose().pushMatrix();
		PortGui.scale(g, scale, scale, 1.0);
		try {
			SpawnerFlyoutUi.begin(g, editorWidth, editorHeight);
			try {
				SpawnerFlyoutUi.LoadLayout l = layout(); SpawnerFlyoutUi.drawPanel(g, l.x(), l.y(), l.width(), l.height());
				g.text(font, title, l.titleX(), l.titleY(), -5767312, false); context.extractRenderState(g, mx, my, partial); search.extractRenderState(g, mx, my, partial);
				SpawnerFlyoutUi.drawInnerPanel(g, l.listX(), l.listY(), l.listWidth(), l.listHeight()); buildRows();
				// Clips the list to its inner box and keeps 10 pixels on the right for the
				// scrollbar; the same 10-pixel margin bounds the hover test here and the click
				// test in mouseClicked.
				g.enableScissor(l.listX() + 2, l.listY() + 2, l.listX() + l.listWidth() - 10, l.listY() + l.listHeight() - 2);
				try {
					if (rows.isEmpty()) g.text(font, tr("empty"), l.listX() + 6, l.listY() + 8, -3483158, false);
					rowHover.clearRegions();
					for (Row row : rows) {
						boolean over = mx >= l.listX() && mx < l.listX() + l.listWidth() - 10 && my >= row.y && my < row.y + row.height;
						SpawnerListUi.Row rect = new SpawnerListUi.Row(l.listX() + 6, row.y, l.listWidth() - 18, row.height);
						SpawnerListUi.draw(g, rect, model.selected().equals(row.path), over);
						// Regions are rebuilt every frame, so rowHover knows only the rows drawn
						// now; the tooltip text is the row's path.
						rowHover.addRegion(rect.x(), rect.y(), rect.width(), rect.height(), () -> row.path, () -> "");
						for (int i = 0; i < row.lines.size(); i++) g.text(font, row.lines.get(i), l.listX() + 14, row.y + 5 + i * 12, model.selected().equals(row.path) ? -5767312 : -3483158, false);
					}
				} finally { g.disableScissor(); }
				SpawnerFlyoutUi.drawLoadScrollbar(g, l, model.visible().size(), SpawnerListUi.visible(l), scroll, dragging);
				for (int i = 0; i < actions.size(); i++) {
					Action action = actions.get(i);
					// Apply is enabled only when the model can apply, refresh only when nothing is
					// pending, and cancel always; button.active also gates clicks in mouseClicked.
					boolean active = i == 1 ? model.canApply() : i == 0 ? !model.pending() : true;
					action.button.active = active;
					// If drawButton returns false, the secondary style is drawn instead.
					if (!SpawnControlUiSkin.drawButton(g, action.x, action.y, action.w, 20, active, action.contains(mx, my)))
						SpawnControlUiSkin.drawSecondaryButton(g, action.x, action.y, action.w, 20, false, action.contains(mx, my));
					g.text(font, action.title, action.x + 8, action.y + 6, active ? -1708553 : -9865081, false);
				}
				rowHover.extractRenderState(g, font, mx, my, editorWidth, editorHeight, false);
			} finally { SpawnerFlyoutUi.end(g); }
		} finally { g.nextStratum(); g.pose().popMatrix(); }
	}
	/**
	 * Clicks are tried in a fixed order: scrollbar, then inputs, then list rows, then footer
	 * buttons.
	 */
	@Override public boolean mouseClicked(double x, double y, int button) {
		x /= scale; y /= scale;
		SpawnerFlyoutUi.LoadLayout l = layout(); buildRows(); SpawnerFlyoutUi.Scrollbar bar = SpawnerFlyoutUi.loadScrollbar(l, model.visible().size(), SpawnerListUi.visible(l), scroll);
		if (button == 0 && bar.contains(x, y)) { dragging = true; grab = bar.grabOffset(y); return true; }
		// Every click clears focus first, so a click outside both inputs leaves neither focused
		// and typed keys go nowhere.
		for (SpawnerEditorWidgets.Input i : List.of(search, context)) i.focus(false); focused = null;
		for (SpawnerEditorWidgets.Input i : List.of(search, context)) if (i.contains(x, y)) { focused = i; i.focus(true); i.click(x, y, button); return true; }
		// Row selection is blocked while the model is pending.
		if (!model.pending() && x >= l.listX() && x < l.listX() + l.listWidth() - 10)
			for (Row row : rows) if (y >= row.y && y < row.y + row.height) { model.select(row.path); return true; }
		// Buttons run directly here with scaled coordinates, and only if the last render marked
		// them active; every click is consumed.
		for (Action action : actions) if (action.button.active && action.contains(x, y)) { action.run.run(); return true; }
		return true;
	}
	@Override public boolean mouseReleased(double x, double y, int button) { dragging = false; return focused != null && focused.release(x / scale, y / scale, button); }
	@Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
		if (dragging) { scroll = SpawnerFlyoutUi.loadScrollFromMouse(layout(), model.visible().size(), SpawnerListUi.visible(layout()), y / scale, grab); return true; }
		return focused != null && focused.drag(x / scale, y / scale, button, dx / scale, dy / scale);
	}
	/**
	 * Moves one row per wheel event whatever the amount, with a floor of 0; the next buildRows
	 * applies the upper bound.
	 */
	@Override public boolean mouseScrolled(double x, double y, double horizontal, double amount) { scroll = Math.max(0, scroll - (int) Math.signum(amount)); return true; }
	@Override public boolean keyPressed(int key, int scan, int modifiers) {
		// Key 41 closes the screen, 43 swaps focus between search and context, and 40 applies
		// unless search has focus; other keys go to the focused input.
		if (key == 41) { onClose(); return true; }
		if (key == 43) { focused = focused == search ? context : search; search.focus(focused == search); context.focus(focused == context); return true; }
		if (key == 40 && focused != search) { apply(); return true; }
		return focused != null && focused.key(key, scan, modifiers);
	}
	@Override public boolean charTyped(char c, int modifiers) { return focused != null && focused.character(c, modifiers); }
	@Override public boolean isPauseScreen() { return false; }
	void receive(long request, String action, JsonObject data) {
		// A reply counts only if its action and its id match the last request of that kind.
		boolean files = action.equals("files") && request == filesRequest, applied = action.equals("apply_file") && request == applyRequest, status = action.equals("status") && request == statusRequest;
		if (!files && !applied && !status) return;
		// Runs before the error check, so the model learns the apply ended even when the reply is
		// an error.
		if (applied) model.finished();
		if (data.has("error")) {
			// I18n.get returns the key itself when no translation exists, so an unknown code is
			// shown raw.
			String code = data.get("error").getAsString(), text = tr("error." + code); message = tr("error", (text.equals("spawner.drm_spawn_control.error." + code) ? code : text));
			// A revision error asks the server for the target's current status, whose reply is
			// handled by the status branch below.
			context.text(message); if (code.equals("revision")) statusRequest = SpawnerNetwork.request("status", model.target()); return;
		}
		// A files reply replaces the list and restores the target description.
		if (files) { List<String> values = new ArrayList<>(); for (JsonElement value : data.getAsJsonArray("files")) values.add(value.getAsString()); model.files(values); message = ""; context.text(contextText); }
		else if (applied) { if (minecraft.player != null) minecraft.player.sendSystemMessage(Component.translatable("spawner.drm_spawn_control.applied_file", model.selected())); onClose(); }
		else { model.updateTarget(data); updateContext(data); message = tr("apply_changed"); context.text(message); }
	}
}
