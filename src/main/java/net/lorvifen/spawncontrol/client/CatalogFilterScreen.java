/*
 * Modal screen where the user edits a draft CatalogFilter: two buttons cycle source and support, a
 * search box narrows a mod list built from the snapshot's entities, and clicking rows toggles mod
 * ids. The draft lives in the source, support and selectedModIds fields, seeded from the current
 * filter; apply builds a new CatalogFilter, passes it to the consumer and returns to the parent,
 * while cancel and close return without applying. Layout and hit tests use a coordinate space
 * divided by scale, so each mouse handler divides its input before testing positions.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
final class CatalogFilterScreen extends DrmEditorScreen implements SpawnFlyoutOwner {

  // Layout is computed in a scaled coordinate space; mouse input is divided by this factor.
  private double scale = 1.0;

  /**
   * Row pitch; each card is drawn 2 px shorter, which leaves a gap between rows.
   */
  private static final int ROW_HEIGHT = 22;

  private final SpawnControlScreen parent;
  private final Consumer<CatalogFilter> applyFilter;
  /**
   * Built and sorted once in the constructor; the search only filters it into visibleMods.
   */
  private final List<ModOption> allMods;
  /**
   * Search result, always headed by a blank-id row that stands for all mods.
   */
  private final List<ModOption> visibleMods = new ArrayList<>();
  private final DrmScrollBar scrollbar = new DrmScrollBar();

  private CatalogFilter.Source source;
  private CatalogFilter.Support support;
  private final Set<String> selectedModIds = new LinkedHashSet<>();
  /**
   * Index into visibleMods of the first drawn row; kept equal to the scrollbar's offset after each
   * scroll change.
   */
  private int scroll;
  private int panelX;
  private int panelY;
  private int panelW;
  private int panelH;
  private int listX;
  private int listY;
  private int listW;
  private int listH;
  private EditBox search;
  private DrmButton sourceButton;
  private DrmButton supportButton;

  /**
   * current must not be null; its mod ids are copied into this screen's own set, so edits reach
   * the caller only through apply.
   */
  CatalogFilterScreen(
      SpawnControlScreen parent,
      EditorSnapshot snapshot,
      CatalogFilter current,
      Consumer<CatalogFilter> applyFilter) {
    super(Component.translatable("editor.drm_spawn_control.filter.title"));
    this.parent = parent;
    this.applyFilter = applyFilter;
    this.source = current.source();
    this.support = current.support();
    this.selectedModIds.addAll(current.modIds());
    this.allMods = collectMods(snapshot);
  }

  @Override
  public net.minecraft.client.gui.screens.Screen flyoutParent() {
    return parent;
  }

  @Override
  protected void init() {
    int actualW = width;
    int actualH = height;
    // width and height are swapped for scaled values so all layout below runs in scaled units, and
    // the finally block restores the real size even if building a widget throws.
    scale = EditorSurfaceScale.of(width, height);
    width = (int) Math.round(width / scale);
    height = (int) Math.round(height / scale);
    try {
      // The panel is the screen minus a 16 px margin, clamped to 360..640 by 280..360; a scaled
      // width of 500 gives panelW 468.
      panelW = Math.min(640, Math.max(360, width - 32));
      panelH = Math.min(360, Math.max(280, height - 32));
      panelX = (width - panelW) / 2;
      panelY = (height - panelH) / 2;
      int contentX = panelX + 20;
      int contentW = panelW - 40;
      sourceButton =
          addRenderableWidget(
              new DrmButton(
                  contentX,
                  panelY + 48,
                  (contentW - 8) / 2,
                  20,
                  Component.empty(),
                  button -> {
                    source = source.next();
                    updateButtonLabels();
                  },
                  false));
      supportButton =
          addRenderableWidget(
              new DrmButton(
                  contentX + (contentW - 8) / 2 + 8,
                  panelY + 48,
                  (contentW - 8) / 2,
                  20,
                  Component.empty(),
                  button -> {
                    support = support.next();
                    updateButtonLabels();
                  },
                  false));
      search =
          new SpawnTextField(
              font,
              contentX,
              panelY + 77,
              contentW,
              20,
              Component.translatable("editor.drm_spawn_control.filter.search_mod"));
      search.setBordered(false);
      search.setMaxLength(128);
      search.setHint(Component.translatable("editor.drm_spawn_control.filter.search_mod"));
      search.setResponder(value -> rebuildMods());
      addRenderableWidget(search);

      listX = contentX;
      listY = panelY + 101;
      listW = contentW;
      // The list fills the gap between the search box and the footer buttons; with panelH 280 it
      // is 127 px tall, which holds 5 whole rows.
      listH = panelH - 153;
      addRenderableWidget(
          new DrmButton(
              contentX,
              panelY + panelH - 36,
              80,
              20,
              Component.translatable("editor.drm_spawn_control.filter.clear"),
              button -> clear(),
              false));
      addRenderableWidget(
          new DrmButton(
              panelX + panelW - 188,
              panelY + panelH - 36,
              80,
              20,
              Component.translatable("editor.drm_spawn_control.filter.apply"),
              button -> apply(),
              false));
      addRenderableWidget(
          new DrmButton(
              panelX + panelW - 100,
              panelY + panelH - 36,
              80,
              20,
              Component.translatable("editor.drm_spawn_control.filter.cancel"),
              button -> onClose(),
              false));
      // Must run after listX..listH are set, because rebuildMods configures the scrollbar from
      // them.
      updateButtonLabels();
      rebuildMods();
    } finally {
      width = actualW;
      height = actualH;
    }
  }

  @Override
  public void extractRenderState(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    // The parent is drawn underneath with the mouse far outside the screen, so nothing behind the
    // panel shows a hover state.
    SpawnFlyoutOwner.base(parent).extractRenderState(graphics, -10000, -10000, partialTick);
    mouseX = (int) (mouseX / scale);
    mouseY = (int) (mouseY / scale);
    // The backdrop uses the real size and is drawn before the scale is pushed, so it covers the
    // whole window.
    SpawnFlyoutUi.backdrop(graphics, width, height);
    graphics.nextStratum();
    graphics.pose().pushMatrix();
    PortGui.scale(graphics, scale, scale, 1.0);
    PortGui.translate(graphics, 0.0, 0.0, SpawnFlyoutUi.LAYER_Z);
    try {
      SpawnFlyoutUi.panel(graphics, panelX, panelY, panelW, panelH);
      graphics.text(
          font, title, panelX + 20, panelY + 18, -5767312, false);
      graphics.text(
          font,
          Component.translatable("editor.drm_spawn_control.filter.context"),
          panelX + 20,
          panelY + 34,
          -5326907,
          false);
      renderModList(graphics, mouseX, mouseY);
      scrollbar.extractRenderState(graphics, mouseX, mouseY);
      graphics.nextStratum();
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    } finally {
      // Popping in finally keeps the pose stack balanced even if drawing throws.
      graphics.pose().popMatrix();
    }
  }

  private void renderModList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    LabelFlow.scissor(graphics, listX, listY, listX + listW, listY + listH);
    int visibleRows = visibleRows();
    for (int slot = 0; slot < visibleRows; slot++) {
      int index = scroll + slot;
      if (index >= visibleMods.size()) break;
      ModOption option = visibleMods.get(index);
      int y = listY + slot * rowHeight();
      // The all-mods row shows as selected exactly when no mod is selected, since an empty set
      // lets every mod through in CatalogFilter.
      boolean selected =
          option.id().isBlank() ? selectedModIds.isEmpty() : selectedModIds.contains(option.id());
      boolean hovered =
          mouseX >= listX
              && mouseX < listX + listW - 10
              && mouseY >= y
              && mouseY < y + rowHeight() - 2;
      // When the skin draws no card, a plain fill is drawn in its place.
      if (!SpawnControlUiSkin.drawListCard(
          graphics, listX, y, listW - 10, rowHeight() - 2, selected, hovered)) {
        graphics.fill(
            listX,
            y,
            listX + listW - 10,
            y + rowHeight() - 2,
            selected ? -14072741 : -14669514);
      }
      SpawnControlUiSkin.drawCheckbox(graphics, listX + 5, y + 2, 17, 17, selected);
      LabelFlow.row(
          graphics,
          font,
          Component.literal(option.label()),
          listX + 23,
          y,
          listW - 38,
          rowHeight() - 2,
          selected ? -5767312 : -2564632,
          mouseX,
          mouseY);
    }
    graphics.disableScissor();
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    mouseX /= scale;
    mouseY /= scale;
    // The scrollbar gets the click first, then the widgets, and only then the list rows.
    if (scrollbar.mouseClicked(mouseX, mouseY, button)) {
      scroll = scrollbar.offset();
      return true;
    }
    if (super.mouseClicked(mouseX, mouseY, button)) return true;
    if (button == 0
        && mouseX >= listX
        && mouseX < listX + listW - 10
        && mouseY >= listY
        && mouseY < listY + listH
        && mouseY < listY + visibleRows() * rowHeight()) {
      // For example, a click 45 px below listY with scroll 3 lands on slot 2, which is index 5.
      // The strip below the last whole row draws no row, so it hits none.
      int index = scroll + ((int) mouseY - listY) / rowHeight();
      if (index >= 0 && index < visibleMods.size()) {
        String modId = visibleMods.get(index).id();
        // The all-mods row clears the selection; any other row toggles, because add returns false
        // when the id is already present and it is then removed.
        if (modId.isBlank()) selectedModIds.clear();
        else if (!selectedModIds.add(modId)) selectedModIds.remove(modId);
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    mouseX /= scale;
    mouseY /= scale;
    if (mouseX >= listX
        && mouseX < listX + listW
        && mouseY >= listY
        && mouseY < listY + listH) {
      // Each wheel event moves one row whatever its size; a positive scrollY moves toward the top.
      scroll = scrollbar.scrollBy(-(int) Math.signum(scrollY));
      return true;
    }
    return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
  }

  @Override
  public boolean mouseDragged(
      double mouseX, double mouseY, int button, double dragX, double dragY) {
    mouseX /= scale;
    mouseY /= scale;
    if (scrollbar.mouseDragged(mouseY, button)) {
      scroll = scrollbar.offset();
      return true;
    }
    return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
  }

  @Override
  public boolean mouseReleased(double mouseX, double mouseY, int button) {
    mouseX /= scale;
    mouseY /= scale;
    // A release the scrollbar consumes is not passed on to the widgets.
    return scrollbar.mouseReleased(button) || super.mouseReleased(mouseX, mouseY, button);
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    if (keyCode == 41) {
      onClose();
      return true;
    }
    return super.keyPressed(keyCode, scanCode, modifiers);
  }

  @Override
  public void onClose() {
    // Returns to the parent without applying the draft.
    Minecraft.getInstance().gui.setScreen(parent);
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  /**
   * Resets only the draft; the caller's filter changes only on Apply.
   */
  private void clear() {
    source = CatalogFilter.Source.ALL;
    support = CatalogFilter.Support.ALL;
    selectedModIds.clear();
    if (search != null) search.setValue("");
    updateButtonLabels();
    rebuildMods();
  }

  private void apply() {
    // The CatalogFilter constructor copies and normalizes selectedModIds, so the new filter does
    // not share this screen's set.
    applyFilter.accept(new CatalogFilter(source, selectedModIds, support));
    Minecraft.getInstance().gui.setScreen(parent);
  }

  private void rebuildMods() {
    // The query is matched against "id label", so "npc" finds a mod whose id is customnpcs even if
    // its name does not contain it.
    String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
    visibleMods.clear();
    visibleMods.add(
        new ModOption(
            "", Component.translatable("editor.drm_spawn_control.filter.mod_all").getString()));
    for (ModOption option : allMods) {
      if (!query.isBlank()
          && !(option.id() + " " + option.label()).toLowerCase(Locale.ROOT).contains(query)) {
        continue;
      }
      visibleMods.add(option);
    }
    // Clamps scroll so the last page stays full; 12 rows with 5 visible allow offsets 0..7.
    scroll = Math.max(0, Math.min(scroll, Math.max(0, visibleMods.size() - visibleRows())));
    scrollbar.configure(
        listX + listW - 4,
        listY,
        4,
        Math.max(1, listH),
        visibleMods.size(),
        visibleRows(),
        scroll);
    // Takes the scrollbar's offset back after configure, so both hold the same value.
    scroll = scrollbar.offset();
  }

  private void updateButtonLabels() {
    if (sourceButton != null) {
      sourceButton.setMessage(
          Component.translatable(
              "editor.drm_spawn_control.filter.source",
              Component.translatable(source.translationKey())));
    }
    if (supportButton != null) {
      supportButton.setMessage(
          Component.translatable(
              "editor.drm_spawn_control.filter.support",
              Component.translatable(support.translationKey())));
    }
  }

  private int rowHeight() {
    return ROW_HEIGHT;
  }

  private int visibleRows() {
    // At least one row, even when the list is shorter than a row.
    return Math.max(1, listH / rowHeight());
  }

  /**
   * Maps each lowercased mod id to the first display name seen for it, falling back to the raw id
   * when the name is missing or blank, then labels each as "Name (id)" sorted ignoring case; modId
   * "Foo" with no name gives id "foo" and label "Foo (foo)".
   */
  private static List<ModOption> collectMods(EditorSnapshot snapshot) {
    Map<String, String> mods = new LinkedHashMap<>();
    if (snapshot != null) {
      for (EditorSnapshot.EntityEntry entry : snapshot.entities) {
        if (entry.modId != null && !entry.modId.isBlank()) {
          mods.putIfAbsent(
              entry.modId.toLowerCase(Locale.ROOT),
              entry.modName != null && !entry.modName.isBlank() ? entry.modName : entry.modId);
        }
      }
    }
    return mods.entrySet().stream()
        .map(entry -> new ModOption(entry.getKey(), entry.getValue() + " (" + entry.getKey() + ")"))
        .sorted(Comparator.comparing(ModOption::label, String.CASE_INSENSITIVE_ORDER))
        .toList();
  }

  private record ModOption(String id, String label) {}
}
