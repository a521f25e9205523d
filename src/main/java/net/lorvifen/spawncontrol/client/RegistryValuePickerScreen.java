/*
 * Shows a searchable checklist of string values and hands the ticked ones back through a callback.
 * The constructor merges the candidates with the values already selected into one sorted list
 * without duplicates. The search box filters that list into visibleValues, which the list draws
 * and which clicks toggle against the selected set. Layout is worked out in coordinates divided by
 * scale, and every mouse handler divides its incoming positions by the same factor before
 * hit-testing. Apply passes the selection in candidate order and returns to the parent; Cancel,
 * onClose and key code 41 return without calling the callback.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT) final class RegistryValuePickerScreen extends DrmEditorScreen implements SpawnFlyoutOwner {
    /**
     * Factor from EditorSurfaceScale, set in init. It stays 1.0 until init has run, and all input
     * and render coordinates are divided by it.
     */
    private double scale = 1.0;

    /**
     * Each constant pairs a title translation key with the context line drawn under the title.
     * Several constants share keys, for example GUARD_BIOME reuses the BIOME title.
     */
    enum Kind {
        DIMENSION("editor.drm_spawn_control.picker.dimension.title", "editor.drm_spawn_control.picker.dimension.context"),
        BIOME("editor.drm_spawn_control.picker.biome.title", "editor.drm_spawn_control.picker.biome.context"),
        GUARD_BIOME("editor.drm_spawn_control.picker.biome.title", "editor.drm_spawn_control.guard.registry_context"),
        GUARD_STRUCTURE("editor.drm_spawn_control.guard.structure_picker", "editor.drm_spawn_control.guard.registry_context"),
        GUARD("editor.drm_spawn_control.guard.select", "editor.drm_spawn_control.guard.registry_context");

        private final String titleKey;
        private final String contextKey;

        Kind(String titleKey, String contextKey) {
            this.titleKey = titleKey;
            this.contextKey = contextKey;
        }
    }

    /**
     * Lower bound handed to LabelFlow.rowHeight; rows grow taller when the wrapped labels need
     * more room.
     */
    private static final int MIN_ROW_HEIGHT = 21;
    private final Screen parent;
    private final Kind kind;
    /**
     * Immutable, sorted and fixed for the screen's life; the search only filters it and never
     * changes it.
     */
    private final List<String> candidates;
    /**
     * Only membership matters here, because apply re-orders the output by candidates.
     */
    private final Set<String> selected;
    private final Consumer<List<String>> applyValues;
    /**
     * The candidates that match the current search, in candidate order. A list row's index into it
     * is scroll plus the row slot.
     */
    private final List<String> visibleValues = new ArrayList<>();
    private final DrmScrollBar scrollbar = new DrmScrollBar();
    private EditBox search;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int listX;
    private int listY;
    private int listW;
    private int listH;
    /**
     * Index of the first drawn row. It is copied from scrollbar.offset() after every scrollbar
     * interaction so the two stay in step.
     */
    private int scroll;

    RegistryValuePickerScreen(Screen parent, Kind kind, Collection<String> candidates, Collection<String> selected, Consumer<List<String>> applyValues) {
        super(Component.translatable(kind.titleKey));
        this.parent = parent;
        this.kind = kind;
        // Merging keeps previously selected values visible even when they are absent from
        // candidates. Without it, apply, which filters candidates, would silently drop them.
        this.candidates = mergedValues(candidates, selected);
        // A null selection is treated as empty.
        this.selected = new LinkedHashSet<>(selected == null ? List.of() : selected);
        this.applyValues = applyValues;
    }

    @Override public Screen flyoutParent() { return parent; }

    @Override protected void init() {
        int actualW = width, actualH = height;
        // Layout runs in scaled-down coordinates, and rendering scales back up by the same factor. For
        // example, a width of 1280 at scale 2.0 lays out as 640. The finally block restores the
        // real size even if a widget throws.
        scale = EditorSurfaceScale.of(width, height);
        width = (int) Math.round(width / scale);
        height = (int) Math.round(height / scale);
        try {
        // Panel size is clamped into a range. For example, a scaled width of 500 gives a width of
        // 468, and 1000 caps at 640; height works the same way between 280 and 360.
        panelW = Math.min(640, Math.max(360, width - 32));
        panelH = Math.min(360, Math.max(280, height - 32));
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        search = new SpawnTextField(font, panelX + 20, panelY + 62, panelW - 40, 20, Component.translatable("editor.drm_spawn_control.picker.search"));
        // The responder re-filters on every edit of the search text.
        search.setBordered(false); search.setMaxLength(256); search.setHint(Component.translatable("editor.drm_spawn_control.picker.search")); search.setResponder(value -> rebuildValues());
        addRenderableWidget(search);
        // The list box sits between the search field and the bottom buttons. A 360-high panel
        // gives listH 222, which holds 10 rows at 21 pixels each.
        listX = panelX + 20; listY = panelY + 86; listW = panelW - 40; listH = panelH - 138;
        // Clear does not rebuild visibleValues, because filtering never depends on the selection;
        // the tick marks and the count update on the next frame.
        addRenderableWidget(new DrmButton(panelX + 20, panelY + panelH - 36, 80, 20, Component.translatable("editor.drm_spawn_control.picker.clear"), button -> selected.clear(), false));
        addRenderableWidget(new DrmButton(panelX + panelW - 188, panelY + panelH - 36, 80, 20, Component.translatable("editor.drm_spawn_control.picker.apply"), button -> apply(), false));
        addRenderableWidget(new DrmButton(panelX + panelW - 100, panelY + panelH - 36, 80, 20, Component.translatable("editor.drm_spawn_control.picker.cancel"), button -> onClose(), false));
        // This must follow the list geometry above, because visibleRows and the scrollbar
        // configuration read listX, listW and listH. On a resize, the existing scroll is kept and
        // re-clamped.
        rebuildValues();
        } finally {
            width = actualW;
            height = actualH;
        }
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The parent is drawn first with the mouse far off-screen, so nothing under the flyout
        // shows a hover highlight.
        SpawnFlyoutOwner.base(parent).extractRenderState(graphics, -10000, -10000, partialTick);
        mouseX = (int) (mouseX / scale);
        mouseY = (int) (mouseY / scale);
        // The backdrop uses the real width and height and is drawn before the scale is pushed, so
        // it covers the whole window.
        SpawnFlyoutUi.backdrop(graphics, width, height);
        graphics.nextStratum();
        graphics.pose().pushMatrix();
        PortGui.scale(graphics, scale, scale, 1.0);
        PortGui.translate(graphics, 0.0, 0.0, SpawnFlyoutUi.LAYER_Z);
        try {
        SpawnFlyoutUi.panel(graphics, panelX, panelY, panelW, panelH);
        graphics.text(font, title, panelX + 20, panelY + 18, 0xffa7ff70, false);
        // The context text wraps within panelW - 200, which leaves room for the selected counter
        // drawn at panelW - 150.
        LabelFlow.draw(graphics, font, Component.translatable(kind.contextKey).getString(), panelX + 20, panelY + 36, panelW - 200, 0xffaeb7c5);
        graphics.text(font, Component.translatable("editor.drm_spawn_control.picker.selected", selected.size()), panelX + panelW - 150, panelY + 36, 0xff8db7ff, false);
        SpawnControlUiSkin.drawDivider(graphics, panelX + 20, panelY + 56, panelW - 40, 0xff617080);
        SpawnControlUiSkin.drawDivider(graphics, panelX + 20, panelY + panelH - 46, panelW - 40, 0xff617080);
        renderValues(graphics, mouseX, mouseY);
        scrollbar.extractRenderState(graphics, mouseX, mouseY);
        graphics.nextStratum();
        // Widgets are drawn in a later stratum so they sit above the list, and they receive the
        // scaled mouse position.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        } finally {
            // Popping in finally keeps the pose stack balanced even if a draw call throws.
            graphics.pose().popMatrix();
        }
    }

    /**
     * Draws at most visibleRows rows, starting at scroll and clipped to the list box. Each row is
     * 10 pixels narrower than the list, which leaves the column where the 4-pixel scrollbar sits.
     */
    private void renderValues(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        LabelFlow.scissor(graphics, listX, listY, listX + listW, listY + listH);
        for (int slot = 0; slot < visibleRows(); slot++) {
            int index = scroll + slot;
            if (index >= visibleValues.size()) break;
            String value = visibleValues.get(index);
            int y = listY + slot * rowHeight();
            boolean checked = selected.contains(value);
            // The hover test excludes the 2-pixel gap at the bottom of each row.
            boolean hovered = mouseX >= listX && mouseX < listX + listW - 10 && mouseY >= y && mouseY < y + rowHeight() - 2;
            // When the skin reports that it drew no card, a flat fill is drawn instead.
            if (!SpawnControlUiSkin.drawListCard(graphics, listX, y, listW - 10, rowHeight() - 2, checked, hovered)) {
                graphics.fill(listX, y, listX + listW - 10, y + rowHeight() - 2, checked ? 0xff29445b : 0xff202936);
            }
            String text = (checked ? "[x] " : "[ ] ") + value;
            LabelFlow.draw(graphics, font, text, listX + 7, y + 6, listW - 24, checked ? 0xffa7ff70 : 0xffd8dde8);
        }
        graphics.disableScissor();
    }

    /**
     * Clicks go to the scrollbar first, then to the widgets, and only then to the list.
     */
    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        mouseX /= scale; mouseY /= scale;
        if (scrollbar.mouseClicked(mouseX, mouseY, button)) { scroll = scrollbar.offset(); return true; }
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button == 0 && mouseX >= listX && mouseX < listX + listW - 10 && mouseY >= listY && mouseY < listY + listH) {
            // For example, with scroll 3, a click 50 pixels below listY with 21-pixel rows lands
            // in slot 2, which is index 5.
            int index = scroll + ((int) mouseY - listY) / rowHeight();
            if (index >= 0 && index < visibleValues.size()) {
                String value = visibleValues.get(index);
                // add returns false for a value already present, so the same click removes it;
                // this makes each click a toggle.
                if (!selected.add(value)) selected.remove(value);
                return true;
            }
        }
        // Every other click is also reported as handled.
        return true;
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        mouseX /= scale; mouseY /= scale;
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            // Each scroll event moves exactly one row whatever its magnitude, with a positive
            // scrollY moving toward the top.
            scroll = scrollbar.scrollBy(-(int) Math.signum(scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        mouseX /= scale; mouseY /= scale;
        if (scrollbar.mouseDragged(mouseY, button)) { scroll = scrollbar.offset(); return true; }
        // Drag deltas are divided by scale as well, so widgets see them in layout units.
        return super.mouseDragged(mouseX, mouseY, button, dragX / scale, dragY / scale); }
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { mouseX /= scale; mouseY /= scale; return scrollbar.mouseReleased(button) || super.mouseReleased(mouseX, mouseY, button); }
    /**
     * Key code 41 closes the screen without applying.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { if (keyCode == 41) { onClose(); return true; } return super.keyPressed(keyCode, scanCode, modifiers); }
    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }

    /**
     * The output follows the sorted candidate order, not the order of clicks. Selected values
     * missing from candidates, such as blank ones, are left out.
     */
    private void apply() {
        applyValues.accept(candidates.stream().filter(selected::contains).toList());
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void rebuildValues() {
        // Matching is a case-insensitive substring test on the trimmed query, and a blank query
        // keeps every candidate.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        visibleValues.clear();
        for (String value : candidates) {
            if (!query.isBlank() && !value.toLowerCase(Locale.ROOT).contains(query)) continue;
            visibleValues.add(value);
        }
        // visibleValues is refilled before this clamp because rowHeight, and therefore
        // visibleRows, is measured from it. For example, 25 matches with 10 rows allow scroll
        // values from 0 to 15.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, visibleValues.size() - visibleRows())));
        scrollbar.configure(listX + listW - 4, listY, 4, Math.max(1, listH), visibleValues.size(), visibleRows(), scroll);
        // The offset is read back so scroll matches whatever the scrollbar settled on.
        scroll = scrollbar.offset();
    }

    /**
     * Always returns at least one row, even when listH is smaller than a row.
     */
    private int visibleRows() { return Math.max(1, listH / rowHeight()); }
    private static List<String> mergedValues(Collection<String> candidates, Collection<String> selected) {
        Set<String> result = new LinkedHashSet<>();
        if (candidates != null) result.addAll(candidates);
        if (selected != null) result.addAll(selected);
        // Nulls and blanks are dropped, the set removes duplicates, and the remaining values are
        // sorted in natural String order.
        return result.stream().filter(value -> value != null && !value.isBlank()).sorted().toList();
    }
    /**
     * Every visible label is measured with the checked prefix at the text width, so all rows share
     * one height that changes whenever the filter changes.
     */
    private int rowHeight() {
        return LabelFlow.rowHeight(font, visibleValues.stream().map(value -> "[x] " + value).toList(),
                listW - 24, MIN_ROW_HEIGHT);
    }
}
