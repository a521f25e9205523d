/*
 * Runs the client-side spawn-rule editor. It keeps a working SpawnControlDocument parsed from the
 * server snapshot and a baseline copy, and draws three columns: a filterable entity catalog, a
 * preview above a checkable profile list, and a ProfileInspector for the selected profile.
 * rebuildWidgets creates the widgets and a first layout, and layoutCompleteLabels adjusts the
 * vertical positions on every frame before drawing. Inspector edits reach the profile only through
 * commitFields, so every action that changes the selection, opens another screen, saves or resizes
 * calls it first. Mouse input is divided by renderScale, so hit tests and drawing share
 * editor-space units.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.lorvifen.spawncontrol.api.NativeSpawnPolicy;
import net.lorvifen.spawncontrol.api.SpawnTargetKind;
import net.lorvifen.spawncontrol.catalog.EditorSnapshot;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public final class SpawnControlScreen extends DrmEditorScreen {
    /**
     * Colors are packed ARGB ints; the high byte is alpha, so PANEL is partly transparent and the
     * others are opaque.
     */
    private static final int BG = 0xFF111820;
    private static final int PANEL = 0xB51F2228;
    private static final int PANEL_ALT = 0xFF202936;
    private static final int BORDER = 0xFF3A3F4A;
    private static final int ACCENT = 0xFF8DB7FF;
    private static final int TEXT = 0xFFD8DDE8;
    private static final int MUTED = 0xFFAEB7C5;
    private static final int GOOD = 0xFFA7FF70;
    private static final int WARN = 0xFFFFC45B;
    private static final int BAD = 0xFFFF6B6B;
    /**
     * Height of a profile-list row; profile click and scroll math divide by this value, while
     * catalog rows use a fixed 20 from catalogRowHeight.
     */
    private static final int ROW_HEIGHT = 19;
    private static final int INSPECTOR_FIELD_HEIGHT = 20;
    /**
     * editorWidth and editorHeight never return less than these, so all column arithmetic works on
     * at least a 960 by 540 editor surface, whatever the window size.
     */
    private static final int MIN_EDITOR_WIDTH = 960;
    private static final int MIN_EDITOR_HEIGHT = 540;

    /**
     * Resolved once when the class initializes, so these positions stay constant for every
     * instance; each slot call passes a name together with the number shown.
     */
    private static final int TOPBAR_Y = SpawnEditorTopbar.slot("Y", 16);
    private static final int TOPBAR_SIZE = SpawnEditorTopbar.slot("ICON_SIZE", 20);
    private static final int TOPBAR_GAP = SpawnEditorTopbar.slot("ICON_GAP", 6);
    private static final int TOPBAR_EDITORS_X = SpawnEditorTopbar.slot("EDITORS_X", 68);
    private static final int TOPBAR_CREATE_X = SpawnEditorTopbar.slot("CREATE_NEW_X", 94);
    private static final int TOPBAR_LOAD_X = SpawnEditorTopbar.slot("LOAD_X", 120);
    private static final int TOPBAR_SAVE_X = SpawnEditorTopbar.slot("SAVE_X", 146);
    private static final int TOPBAR_SAVE_AS_X = SpawnEditorTopbar.slot("SAVE_AS_X", 172);
    private static final int TOPBAR_RESET_X = SpawnEditorTopbar.slot("RESET_X", 198);
    /**
     * With the numbers passed above, this is 198 + 20 + 10 = 228.
     */
    private static final int TOPBAR_CLOSE_X = TOPBAR_RESET_X + TOPBAR_SIZE + 10;

    /**
     * Item catalog that code in the same package can read through equipmentItems().
     */
    private final EquipmentItemCatalog guardItems = new EquipmentItemCatalog();
    EquipmentItemCatalog equipmentItems() { return guardItems; }

    /**
     * Last server snapshot; applySnapshot replaces it whole, and updatePresetLibrary replaces only
     * its preset list.
     */
    private EditorSnapshot snapshot;
    /**
     * document is the draft that every edit changes in place; baseline is set on load,
     * applySnapshot and applyNewSet, and resetDraft restores the draft from a copy of it.
     */
    private SpawnControlDocument document;
    private SpawnControlDocument baseline;
    /**
     * Both lists are recomputed by rebuildLists, and the render and click code index into them
     * with the scroll offsets, so they must be rebuilt after any change to filters, queries, scope
     * or document.profiles.
     */
    private final List<CatalogRow> visibleCatalog = new ArrayList<>();
    private final List<SpawnProfile> visibleProfiles = new ArrayList<>();
    /**
     * Holds the selected profile id, the selected catalog key and the set of checked profile ids
     * that the bulk actions use.
     */
    private final EditorSelection selection = new EditorSelection();
    /**
     * catalogScroll and profileScroll are the index of the first visible row; inspectorScroll is a
     * pixel offset. Each is read back from its scroll bar after configure, so the bar's clamping
     * wins.
     */
    private int catalogScroll;
    private int profileScroll;
    private int inspectorScroll;
    /**
     * Either a translation key starting with "editor." or literal text (see localized); when it is
     * blank the footer shows snapshot.stats instead.
     */
    private String status = "";
    private boolean statusSuccess = true;
    private final SelectedEntityPreview entityPreview = new SelectedEntityPreview();
    private final DrmScrollBar catalogBar = new DrmScrollBar();
    private final DrmScrollBar profileBar = new DrmScrollBar();
    private final DrmScrollBar inspectorBar = new DrmScrollBar();
    private FieldFrame searchFrame;
    private FieldFrame profileSearchFrame;
    /**
     * The filter, sort and scope settings are not touched by rebuildWidgets, so they survive
     * resizes and snapshot reloads.
     */
    private CatalogFilter catalogFilter = CatalogFilter.all();
    private ProfileListFilter.State profileStateFilter = ProfileListFilter.State.ALL;
    private ProfileListFilter.Sort profileSort = ProfileListFilter.Sort.PRIORITY;
    /**
     * Starts false; together with PRIORITY sort this counts as the default in
     * updateProfileButtons.
     */
    private boolean profileSortAscending;
    private ProfileListFilter.Scope profileScope = ProfileListFilter.Scope.SELECTED_TARGET;
    /**
     * Incremented before each use, so the first clone-preview request id is 1. The same id goes to
     * beginCloneRequest and returns through applyClonePreview, which lets entityPreview match a
     * reply to its request.
     */
    private long nextPreviewRequestId;

    /**
     * Layout in editor units. rebuildWidgets sets all of these, and layoutCompleteLabels
     * overwrites contentBottom, the catalog and profile list bounds, profileSelectAllY and
     * inspectorViewportBottom on every frame.
     */
    private int canvasLeft;
    private int canvasTop;
    private int canvasWidth;
    private int canvasHeight;
    private int contentTop;
    private int contentBottom;
    private int leftX;
    private int leftW;
    private int middleX;
    private int middleW;
    private int rightX;
    private int rightW;
    private int catalogListTop;
    private int catalogListBottom;
    private int previewX;
    private int previewY;
    private int previewW;
    private int previewH;
    private int profileListTop;
    private int profileListBottom;
    private int profileSelectAllY;
    private int inspectorViewportTop;
    private int inspectorViewportBottom;
    private int inspectorContentHeight;
    /**
     * search and profileSearch are not nulled in rebuildWidgets, so their old text can be read
     * before the new boxes replace them.
     */
    private EditBox search;
    private EditBox profileSearch;
    private ProfileInspector inspector;
    private DrmButton filterButton;
    private DrmButton clearFilterButton;
    private DrmButton nativeButton;
    private DrmButton addProfileButton;
    private DrmButton selectedTargetModeButton;
    private DrmButton allConfiguredModeButton;
    private DrmButton profileFilterSortButton;
    private DrmButton duplicateButton;
    private DrmButton enableButton;
    private DrmButton disableButton;
    private DrmButton deleteButton;
    private DrmButton diagnosticsButton;

    /**
     * Builds only the model state; widgets come later from init. The first snapshot issue, if any,
     * becomes a failing status message.
     */
    public SpawnControlScreen(EditorSnapshot snapshot) {
        super(Component.translatable("editor.drm_spawn_control.title"));
        this.snapshot = snapshot;
        this.document = parseDocument(snapshot.documentJson);
        this.baseline = document.copy();
        if (!snapshot.issues.isEmpty()) {
            status = snapshot.issues.get(0);
            statusSuccess = false;
        }
        selection.initialize(document.profiles, catalogKeys(snapshot));
    }

    /**
     * Takes a fresh snapshot from the server. commitFields runs first, because it may rename the
     * selected profile, and the ids read right after it must be the current ones to pass to
     * reconcile.
     */
    public void applySnapshot(EditorSnapshot updated) {
        commitFields();
        String oldProfileId = selection.profileId();
        String oldCatalogKey = selection.catalogKey();
        snapshot = updated;
        document = parseDocument(updated.documentJson);
        baseline = document.copy();
        selection.reconcile(
                document.profiles, catalogKeys(updated), oldProfileId, oldCatalogKey);
        // Always reports the saved status, replacing any earlier message.
        status = "editor.drm_spawn_control.status.saved";
        statusSuccess = true;
        // Widgets are rebuilt so the inspector loads the profile from the new document rather than
        // the discarded one.
        rebuildWidgets();
    }

    /**
     * A null message becomes "", which makes the footer fall back to the stats line.
     */
    public void setStatus(boolean success, String message) {
        statusSuccess = success;
        status = message == null ? "" : message;
    }

    /**
     * Replaces only the preset list with a new ArrayList of the update's presets; the draft,
     * entities and baseline stay as they were. A null update or a null preset list is ignored.
     */
    void updatePresetLibrary(EditorSnapshot updated) {
        if (updated != null && updated.presets != null) {
            snapshot.presets = new ArrayList<>(updated.presets);
        }
    }

    /**
     * Called by the game when the screen is shown and when it is resized; any open choice menu is
     * closed before the widgets are built again.
     */
    @Override
    protected void init() {
        EditorChoiceMenu.close(this);
        rebuildWidgets();
    }

    /**
     * Recreates every widget and recomputes the layout from the current editor size; model state,
     * filters and scroll offsets are kept.
     */
    protected void rebuildWidgets() {
        // Queries are read from the old boxes before clearWidgets, so typed search text survives
        // the rebuild.
        String catalogQuery = search == null ? "" : search.getValue();
        String configuredQuery = profileSearch == null ? "" : profileSearch.getValue();
        clearWidgets();
        // References are nulled so the update methods, which check for null, do nothing until the
        // new widgets exist.
        searchFrame = null;
        profileSearchFrame = null;
        inspector = null;
        addProfileButton = null;
        selectedTargetModeButton = null;
        allConfiguredModeButton = null;
        profileFilterSortButton = null;
        duplicateButton = null;
        enableButton = null;
        disableButton = null;
        deleteButton = null;
        diagnosticsButton = null;

        int editorWidth = editorWidth();
        int editorHeight = editorHeight();
        // Worked example at the minimum width 960: innerWidth 904, columnSpace 888, leftW max(250,
        // 275) = 275, middleX 311, middleW max(228, 248) = 248, rightX 567, and rightW 960 - 28 -
        // 567 = 365. The right column takes whatever remains.
        canvasLeft = 12;
        canvasTop = 50;
        canvasWidth = editorWidth - 24;
        canvasHeight = editorHeight - 62;
        contentTop = 70;
        contentBottom = editorHeight - 34;
        int innerWidth = editorWidth - 56;
        int columnSpace = innerWidth - 16;
        leftX = 28;
        leftW = Math.max(250, columnSpace * 31 / 100);
        middleX = leftX + leftW + 8;
        middleW = Math.max(228, columnSpace * 28 / 100);
        rightX = middleX + middleW + 8;
        rightW = editorWidth - 28 - rightX;

        // The bridge calls back with a position and label for each navigation button; the one
        // placed at the BACK_X slot gets the "BACK" style and all others "FORWARD". commitFields
        // is also passed to the bridge.
        DrmClientBridge.addNavigation(this,
                (x, y, w, label, action) -> addRenderableWidget(new DrmButton(
                        x, y, w, 20, Component.literal(label), action,
                        x == SpawnEditorTopbar.slot("BACK_X", 16) ? "BACK" : "FORWARD")),
                this::commitFields);
        toolbarButton(TOPBAR_EDITORS_X, "editor.drm_spawn_control.toolbar.editors", button -> openEditors());
        toolbarButton(TOPBAR_CREATE_X, "editor.drm_spawn_control.toolbar.create", button -> createSet());
        toolbarButton(TOPBAR_LOAD_X, "editor.drm_spawn_control.toolbar.load", button -> openPresetLoad());
        toolbarButton(TOPBAR_SAVE_X, "editor.drm_spawn_control.toolbar.save", button -> save());
        toolbarButton(TOPBAR_SAVE_AS_X, "editor.drm_spawn_control.toolbar.save_as", button -> openSaveAsScope());
        // Width is the label width plus 16. Pending inspector edits are committed before the
        // spawner editor replaces this screen.
        addRenderableWidget(new DrmButton(SpawnEditorTopbar.actionX(), 16,
                font.width(Component.translatable("spawner.drm_spawn_control.open")) + 16, 20,
                Component.translatable("spawner.drm_spawn_control.open"), button -> {
                    commitFields();
                    minecraft.gui.setScreen(new SpawnerEditorScreen("create_new"));
                }, false));
        toolbarButton(TOPBAR_RESET_X, "editor.drm_spawn_control.toolbar.reset", button -> resetDraft());
        // Placed right of the spawner button: that button starts at actionX and is text + 16 wide,
        // so actionX + 22 + text leaves a 6-unit gap.
        addDrmButton(SpawnEditorTopbar.actionX() + 22
                + font.width(Component.translatable("spawner.drm_spawn_control.open")), TOPBAR_Y, 54, 20,
                tr("editor.drm_spawn_control.toolbar.close"), button -> onClose(), false);

        // The value is restored before the responder is attached; EditBox.setValue fires the
        // responder, and doing it the other way round would run rebuildLists while later widgets
        // are still missing.
        searchFrame = framedEdit(leftX + 7, contentTop + 25, leftW - 14,
                "editor.drm_spawn_control.search.placeholder", 256);
        search = searchFrame.box;
        search.setValue(catalogQuery);
        search.setResponder(value -> rebuildLists());
        // Created with an empty label; updateFilterButtons fills in the active filter count.
        filterButton = addDrmButton(leftX + 7, contentTop + 47, 94, 18,
                Component.empty(), button -> openCatalogFilters(), false);
        clearFilterButton = addDrmButton(leftX + 105, contentTop + 47, 62, 18,
                tr("editor.drm_spawn_control.filter.clear"), button -> clearCatalogFilters(), false);
        catalogListTop = contentTop + 70;
        catalogListBottom = contentBottom - 31;
        // The switch reads its on state from the supplier each time: on when an entity row is
        // selected and its native policy is anything other than BLOCK_NATIVE.
        nativeButton = addDrmButton(leftX + 7, contentBottom - 25, leftW - 14, 20, Component.empty(),
                button -> toggleNative(), false).standaloneSwitch(() -> {
                    CatalogRow selected = selectedCatalog();
                    return selected != null && selected.entity != null
                            && document.nativePolicy(selected.entity.id) != NativeSpawnPolicy.BLOCK_NATIVE;
                });
        previewX = middleX + 7;
        previewY = contentTop + 25;
        previewW = middleW - 14;
        // 35% of the content height, kept within 118..150. At the minimum height, 540, the content
        // height is 506 - 70 = 436, 35% of it is 152, and the result is capped to 150.
        previewH = Math.min(150, Math.max(118, (contentBottom - contentTop) * 35 / 100));

        int profilesTitleY = previewY + previewH + 9;
        int modeGap = 4;
        // Two equal halves with a 4-unit gap; with middleW 248 each is (248 - 14 - 4) / 2 = 115
        // wide.
        int modeW = (middleW - 14 - modeGap) / 2;
        selectedTargetModeButton = addDrmButton(middleX + 7, profilesTitleY + 14, modeW, 20,
                Component.empty(), button -> setProfileScope(ProfileListFilter.Scope.SELECTED_TARGET), false);
        allConfiguredModeButton = addDrmButton(middleX + 7 + modeW + modeGap, profilesTitleY + 14,
                modeW, 20, Component.empty(),
                button -> setProfileScope(ProfileListFilter.Scope.ALL_CONFIGURED), false);
        // Sized for the label with a count of 0 plus 16 padding, and never wider than the column's
        // inner width.
        int filterW = Math.min(middleW - 14, font.width(Component.translatable(
                "editor.drm_spawn_control.profile.filter_sort.button", 0)) + 16);
        profileSearchFrame = framedEdit(middleX + 7, profilesTitleY + 38, middleW - 14,
                "editor.drm_spawn_control.profile.search.placeholder", 256);
        profileSearch = profileSearchFrame.box;
        profileSearch.setValue(configuredQuery);
        // A new query changes which profiles are visible, so checks are cleared and the list
        // returns to the top rather than keeping checked rows that may now be hidden.
        profileSearch.setResponder(value -> {
            selection.clearChecked();
            profileScroll = 0;
            rebuildLists();
        });
        profileFilterSortButton = addDrmButton(middleX + middleW - 7 - filterW,
                profilesTitleY + 38, filterW, 20, Component.empty(), button -> openProfileFilterSort(), false);
        // First positions only; layoutCompleteLabels moves these rows to fit the wrapped label
        // heights.
        profileSelectAllY = profilesTitleY + 62;
        profileListTop = profilesTitleY + 82;
        profileListBottom = contentBottom - 53;
        int actionGap = 4;
        int actionX = middleX + 7;
        int actionW = middleW - 14;
        int firstW = (actionW - actionGap) / 2;
        // The even split here is replaced below: each action button is resized to fit its text.
        addProfileButton = addDrmButton(actionX, contentBottom - 47, firstW, 20,
                tr("editor.drm_spawn_control.profile.add_rule"), button -> createProfile(), false);
        duplicateButton = addDrmButton(actionX + firstW + actionGap, contentBottom - 47,
                actionW - firstW - actionGap, 20, tr("editor.drm_spawn_control.duplicate"),
                button -> duplicateCheckedProfiles(), false);

        int stateW = (actionW - actionGap * 2) / 3;
        enableButton = addDrmButton(actionX, contentBottom - 25, stateW, 20,
                tr("editor.drm_spawn_control.profile.enable"), button -> setCheckedEnabled(true), false);
        disableButton = addDrmButton(actionX + stateW + actionGap, contentBottom - 25, stateW, 20,
                tr("editor.drm_spawn_control.profile.disable"), button -> setCheckedEnabled(false), false);
        deleteButton = addDrmButton(actionX + (stateW + actionGap) * 2, contentBottom - 25,
                actionW - stateW * 2 - actionGap * 2, 20, tr("editor.drm_spawn_control.delete"),
                button -> confirmDeleteChecked(), false);
        // Each button becomes its text width + 24 and is packed from the left with 4-unit gaps.
        // setWidth bypasses the 20-unit minimum that addDrmButton applies.
        addProfileButton.setWidth(font.width(addProfileButton.getMessage()) + 24);
        duplicateButton.setWidth(font.width(duplicateButton.getMessage()) + 24);
        duplicateButton.setX(addProfileButton.getX() + addProfileButton.getWidth() + actionGap);
        int compactX = actionX;
        for (DrmButton action : List.of(enableButton, disableButton, deleteButton)) {
            action.setWidth(font.width(action.getMessage()) + 24);
            action.setX(compactX);
            compactX += action.getWidth() + actionGap;
        }

        int footerButtonY = contentBottom - 25;
        diagnosticsButton = addDrmButton(rightX + 7, footerButtonY,
                font.width(tr("editor.drm_spawn_control.diagnostics")) + 24, 20,
                tr("editor.drm_spawn_control.diagnostics"), button -> openDiagnostics(), false);
        // First viewport bounds; layoutCompleteLabels later pulls the bottom up to leave room for
        // the target line above the diagnostics button.
        inspectorViewportTop = contentTop + 27;
        inspectorViewportBottom = contentBottom - 62;
        // The two callbacks let the inspector open the dimension and biome pickers, which read the
        // candidate ids from the snapshot.
        inspector = new ProfileInspector(font, rightX, rightW,
                inspectorViewportTop, inspectorViewportBottom,
                () -> openRegistryPicker(RegistryValuePickerScreen.Kind.DIMENSION),
                () -> openRegistryPicker(RegistryValuePickerScreen.Kind.BIOME));
        // Commits first so the guard editor sees the current inspector values; its callback
        // reloads the inspector from the same profile object afterwards. With no selected profile
        // nothing opens.
        inspector.guards(() -> {
            commitFields();
            SpawnProfile profile = selectedProfile();
            if (profile == null) return;
            Minecraft.getInstance().gui.setScreen(new GuardEditorScreen(
                    this, snapshot, profile, () -> loadFields(profile)));
        });
        // Inspector widgets are registered with the screen so that super's render and input passes
        // reach them.
        for (AbstractWidget widget : inspector.widgets()) {
            addRenderableWidget(widget);
        }
        inspectorContentHeight = inspector.contentHeight();

        // Order matters: rebuildLists fixes the visible rows and the selection before the
        // inspector loads the selected profile, and the preview and buttons read that result.
        rebuildLists();
        loadFields(selectedProfile());
        layoutInspectorFields();
        selectPreview();
        updateFilterButtons();
        updateProfileButtons();
        updateButtons();
    }

    /**
     * Square icon button on the top bar, marked as a toolbar style.
     */
    private void toolbarButton(int x, String key, Button.OnPress press) {
        addDrmButton(x, TOPBAR_Y, TOPBAR_SIZE, TOPBAR_SIZE, tr(key), press, true);
    }

    /**
     * Widths below 20 and heights below 18 are raised to those minimums.
     */
    private DrmButton addDrmButton(int x, int y, int width, int height,
                                   Component message, Button.OnPress press, boolean toolbar) {
        return addRenderableWidget(new DrmButton(x, y, Math.max(20, width), Math.max(18, height),
                message, press, toolbar));
    }

    /**
     * Creates a borderless text box at least 24 wide and 20 tall, registers it, and returns it
     * paired with its rectangle for drawFieldFrame. A blank hint key leaves the box without a
     * message or hint.
     */
    private FieldFrame framedEdit(int x, int y, int width, String hintKey, int maxLength) {
        int safeWidth = Math.max(24, width);
        EditBox box = new SpawnTextField(font, x, y, safeWidth, 20,
                hintKey.isBlank() ? Component.empty() : tr(hintKey));
        box.setMaxLength(maxLength);
        box.setBordered(false);
        if (!hintKey.isBlank()) box.setHint(tr(hintKey));
        addRenderableWidget(box);
        return new FieldFrame(box, x, y, safeWidth, 20);
    }

    /**
     * Refreshes the inspector's content height and passes it to the scroll bar; with no profile
     * loaded the content counts as 0 so the bar cannot scroll. The viewport height is floored at 1
     * so an inverted layout gives no zero or negative size. The clamped offset is then used to
     * position the fields.
     */
    private void layoutInspectorFields() {
        if (inspector != null) inspectorContentHeight = inspector.contentHeight();
        int effectiveContentHeight = inspector != null && inspector.hasProfile()
                ? inspectorContentHeight : 0;
        inspectorBar.configure(rightX + rightW - 8, inspectorViewportTop, 4,
                Math.max(1, inspectorViewportBottom - inspectorViewportTop),
                effectiveContentHeight, Math.max(1, inspectorViewportBottom - inspectorViewportTop),
                inspectorScroll);
        inspectorScroll = inspectorBar.offset();
        if (inspector != null) inspector.layout(inspectorScroll);
    }

    /**
     * entityPreview.select reports whether the shown target changed; network preview requests go
     * out only on a change, so redraws and repeated clicks on the same row send nothing.
     */
    private void selectPreview() {
        CatalogRow row = selectedCatalog();
        boolean changed = entityPreview.select(row == null ? null : row.entity,
                row == null ? null : row.clone);
        // Vehicle templates among entity rows are requested with tab 0 and the entity id as the
        // name.
        if (changed && row != null && row.entity != null
                && VehicleSpawnSupport.isTemplate(row.entity.id)) {
            long requestId = ++nextPreviewRequestId;
            entityPreview.beginCloneRequest(requestId);
            SpawnControlNetwork.requestClonePreview(requestId, 0, row.entity.id);
        }
        // Clone rows are requested by their tab and name, each with a new request id.
        if (changed && row != null && row.clone != null) {
            long requestId = ++nextPreviewRequestId;
            entityPreview.beginCloneRequest(requestId);
            SpawnControlNetwork.requestClonePreview(
                    requestId, row.clone.tab, row.clone.name);
        }
    }

    /**
     * Network reply path: the request id is passed back with the data or error so the preview can
     * match it to beginCloneRequest.
     */
    void applyClonePreview(
            long requestId, int tab, String name, CompoundTag data, String error) {
        entityPreview.applyClone(requestId, tab, name, data, error);
    }

    /**
     * The catalog is built only from snapshot.entities; clone entries are reached only through
     * selectedCatalog. The filter is applied first, then the text query against a lowercased
     * string of id, translation key, localized name, mod id and mod name.
     */
    private void rebuildLists() {
        visibleCatalog.clear();
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        for (EditorSnapshot.EntityEntry entry : snapshot.entities) {
            if (!catalogFilter.matches(entry)) continue;
            String localizedName = Component.translatable(entry.translationKey).getString();
            String haystack = (entry.id + " " + entry.translationKey + " " + localizedName
                    + " " + entry.modId + " " + entry.modName).toLowerCase(Locale.ROOT);
            if (catalogMatches(query, haystack, entry.modId + " " + entry.modName, entry.support)) {
                visibleCatalog.add(CatalogRow.entity(entry));
            }
        }
        // Keeps the first row in range for the new list; for example 50 rows with 10 visible
        // allows offsets 0..40, and a list shorter than one page pins it to 0.
        catalogScroll = clamp(catalogScroll, 0, Math.max(0, visibleCatalog.size() - catalogVisibleRows()));

        visibleProfiles.clear();
        String profileQuery = profileSearch == null ? "" : profileSearch.getValue()
                .trim().toLowerCase(Locale.ROOT);
        // Profile filtering, sorting and scope, including limiting to the selected catalog key,
        // are handed to ProfileListFilter.
        visibleProfiles.addAll(ProfileListFilter.apply(document.profiles, profileQuery,
                profileStateFilter, profileSort, profileSortAscending,
                profileScope, selection.catalogKey()));
        // If the selected profile id no longer exists in the document, the selection is asked to
        // choose again from the remaining profiles.
        if (!selection.profileId().isBlank()
                && document.findProfile(selection.profileId()) == null) {
            selection.afterRemoval(document.profiles);
        }
        profileScroll = clamp(profileScroll, 0, Math.max(0, visibleProfiles.size()
                - profileVisibleRows()));
        // The scroll bars may clamp the offsets once more and also relay the inspector.
        updateScrollbars();
        updateFilterButtons();
        updateProfileButtons();
    }

    /**
     * List bars count in rows (total rows and rows per page), and the inspector bar in pixels.
     * Offsets are read back after configure because the bar may clamp them.
     */
    private void updateScrollbars() {
        catalogBar.configure(leftX + leftW - 8, catalogListTop, 4,
                Math.max(1, catalogListBottom - catalogListTop), visibleCatalog.size(),
                catalogVisibleRows(), catalogScroll);
        catalogScroll = catalogBar.offset();
        profileBar.configure(middleX + middleW - 8, profileListTop, 4,
                Math.max(1, profileListBottom - profileListTop), visibleProfiles.size(),
                profileVisibleRows(), profileScroll);
        profileScroll = profileBar.offset();
        if (inspector != null) layoutInspectorFields();
    }

    /**
     * A null profile is passed straight to the inspector, which then reports no profile, and the
     * inspector bar is configured with no scrollable content.
     */
    private void loadFields(SpawnProfile profile) {
        if (inspector != null) inspector.load(profile);
        layoutInspectorFields();
        updateButtons();
    }

    /**
     * Writes the inspector back into the selected profile, then cleans the id (falling back to the
     * old id) and makes it unique while ignoring the profile itself. Checked state and the
     * selection move to the new id so they stay attached to the same profile.
     */
    private void commitFields() {
        SpawnProfile profile = selectedProfile();
        if (profile == null || inspector == null) return;
        String oldId = profile.id;
        inspector.commit(profile);
        // For example, if the user types an id already used by another profile, it becomes
        // "<id>_2", or "<id>_3" if that is taken too.
        profile.id = uniqueId(SpawnProfile.cleanId(profile.id, oldId), profile);
        profile.normalize();
        selection.renameChecked(oldId, profile.id);
        selection.selectProfile(profile);
        // Lists are rebuilt only when the id changed, because the list, selection and checks are
        // keyed by id.
        if (!oldId.equals(profile.id)) rebuildLists();
    }

    /**
     * The new profile takes its target from the selected catalog row; with no row it starts
     * untargeted, with the fallback id and display name.
     */
    private void createProfile() {
        commitFields();
        SpawnProfile profile = new SpawnProfile();
        CatalogRow target = selectedCatalog();
        if (target != null) target.apply(profile);
        // label() drops the namespace, so "minecraft:zombie" gives the base "zombie" before
        // cleaning.
        String base = target == null ? "new_spawn_profile"
                : SpawnProfile.cleanId(target.label(), "new_spawn_profile");
        // With self null, any profile that already has the id counts as a clash, so a numbered
        // suffix is added.
        profile.id = uniqueId(base, null);
        profile.displayName = target == null ? "New Spawn Profile" : target.label();
        document.profiles.add(profile);
        selection.clearChecked();
        selection.selectProfile(profile);
        rebuildLists();
        loadFields(profile);
    }

    /**
     * Copies every checked profile that still exists; for example "zombie" becomes "zombie_copy",
     * or "zombie_copy_2" if that exists, and its display name gets " Copy". The last copy made
     * becomes the selected profile.
     */
    private void duplicateCheckedProfiles() {
        commitFields();
        Set<String> ids = actionProfileIds();
        if (ids.isEmpty()) return;
        SpawnProfile lastCopy = null;
        for (String id : ids) {
            SpawnProfile source = document.findProfile(id);
            if (source == null) continue;
            SpawnProfile copy = source.copy();
            copy.id = uniqueId(source.id + "_copy", null);
            copy.displayName = source.displayName + " Copy";
            document.profiles.add(copy);
            lastCopy = copy;
        }
        selection.clearChecked();
        if (lastCopy != null) selection.selectProfile(lastCopy);
        rebuildLists();
        // loadFields receives lastCopy, which is null when none of the checked ids were found.
        loadFields(lastCopy);
    }

    /**
     * Deletion goes through a confirmation screen; the captured id set is deleted only if the
     * confirm callback runs.
     */
    private void confirmDeleteChecked() {
        commitFields();
        Set<String> ids = actionProfileIds();
        if (ids.isEmpty()) return;
        Minecraft.getInstance().gui.setScreen(new ProfileDeleteConfirmScreen(this,
                ids.size(), () -> deleteProfiles(ids)));
    }

    /**
     * Removes by id, clears every check and lets the selection choose again from what remains
     * before the lists and inspector refresh.
     */
    private void deleteProfiles(Set<String> ids) {
        document.profiles.removeIf(profile -> ids.contains(profile.id));
        selection.clearChecked();
        selection.afterRemoval(document.profiles);
        rebuildLists();
        loadFields(selectedProfile());
    }

    /**
     * Bulk actions work on the checked set only, never on the merely selected profile.
     */
    private Set<String> actionProfileIds() {
        return selection.checkedProfileIds();
    }

    /**
     * A profile with a non-blank disabledReason is locked: the switch does nothing. Otherwise the
     * click also selects the profile and reloads the inspector from it.
     */
    private void toggleEnabled(SpawnProfile profile) {
        if (profile == null || !profile.disabledReason.isBlank()) return;
        selection.selectProfile(profile);
        profile.enabled = !profile.enabled;
        loadFields(profile);
        rebuildLists();
    }

    /**
     * Applies the same lock as toggleEnabled: locked profiles keep their state while the other
     * checked ones change.
     */
    private void setCheckedEnabled(boolean enabled) {
        commitFields();
        for (String id : actionProfileIds()) {
            SpawnProfile profile = document.findProfile(id);
            if (profile != null && profile.disabledReason.isBlank()) {
                profile.enabled = enabled;
            }
        }
        selection.clearChecked();
        rebuildLists();
        loadFields(selectedProfile());
    }

    /**
     * Flips the selected entity's policy: KEEP_NATIVE becomes BLOCK_NATIVE, and any other value
     * becomes KEEP_NATIVE. It is stored by enum name and mirrored into the snapshot entry, so the
     * catalog display and the switch reflect it at once.
     */
    private void toggleNative() {
        CatalogRow row = selectedCatalog();
        if (row == null || row.entity == null) return;
        NativeSpawnPolicy current = document.nativePolicy(row.entity.id);
        document.nativePolicies.put(row.entity.id, current == NativeSpawnPolicy.KEEP_NATIVE
                ? NativeSpawnPolicy.BLOCK_NATIVE.name() : NativeSpawnPolicy.KEEP_NATIVE.name());
        row.entity.nativePolicy = document.nativePolicy(row.entity.id).name();
        updateButtons();
    }

    /**
     * Sends the committed and normalized draft. The status shows "waiting" until applySnapshot
     * sets "saved".
     */
    private void save() {
        commitFields();
        document.normalize();
        status = "editor.drm_spawn_control.status.waiting";
        statusSuccess = true;
        SpawnControlNetwork.save(document.toJson());
    }

    /**
     * Asks the server to send the editor data again. statusSuccess is left as it was, so the
     * waiting text keeps the previous color.
     */
    private void requestReload() {
        status = "editor.drm_spawn_control.status.waiting";
        SpawnControlNetwork.requestOpen();
    }

    /**
     * NewSetScreen calls applyNewSet; the current draft is committed first so nothing typed is
     * lost if that screen is left without confirming.
     */
    private void createSet() {
        commitFields();
        Minecraft.getInstance().gui.setScreen(new NewSetScreen(this, this::applyNewSet));
    }

    /**
     * Replaces the draft with defaults and makes those the baseline too, so Reset then returns to
     * the defaults, not to the server's data.
     */
    private void applyNewSet() {
        document = SpawnControlDocument.defaults();
        baseline = document.copy();
        selection.initialize(document.profiles, catalogKeys(snapshot));
        profileScroll = 0;
        inspectorScroll = 0;
        status = "editor.drm_spawn_control.status.new_set";
        statusSuccess = true;
        rebuildWidgets();
    }

    /**
     * The per-target save option is offered only when a catalog entry is selected and at least one
     * profile targets it.
     */
    private void openSaveAsScope() {
        commitFields();
        boolean targetAvailable = !selection.catalogKey().isBlank()
                && document.profiles.stream().anyMatch(profile -> selection.catalogKey()
                .equals(profile.targetKey()));
        Minecraft.getInstance().gui.setScreen(new SaveAsScopeScreen(this, targetAvailable));
    }

    /**
     * TARGET mode needs a selected catalog key; without one nothing opens. Other modes pass an
     * empty target key.
     */
    void openSaveAsMode(PresetSaveAsScreen.Mode mode) {
        commitFields();
        String targetKey = mode == PresetSaveAsScreen.Mode.TARGET ? selection.catalogKey() : "";
        if (mode == PresetSaveAsScreen.Mode.TARGET && targetKey.isBlank()) return;
        Minecraft.getInstance().gui.setScreen(new PresetSaveAsScreen(
                this, snapshot.presets, mode, targetKey));
    }

    private void openPresetLoad() {
        commitFields();
        Minecraft.getInstance().gui.setScreen(new PresetLoadScreen(this, snapshot.presets));
    }

    /**
     * Gives the current draft as JSON for the preset screens; normalize changes the live document,
     * not a copy.
     */
    String draftJson() {
        commitFields();
        document.normalize();
        return document.toJson();
    }

    /**
     * Pending inspector text is not committed: loadFields reloads the inspector from the restored
     * profile and replaces it. Scroll offsets and filters stay as they are.
     */
    private void resetDraft() {
        document = baseline.copy();
        selection.reconcile(document.profiles, catalogKeys(snapshot),
                selection.profileId(), selection.catalogKey());
        rebuildLists();
        loadFields(selectedProfile());
    }

    /**
     * Sends the action name, the selected profile id and the whole normalized draft, so the server
     * checks unsaved edits. Nothing is sent when no profile is selected.
     */
    void runDiagnostic(String action) {
        commitFields();
        SpawnProfile profile = selectedProfile();
        if (profile == null) return;
        document.normalize();
        SpawnControlNetwork.action(action, profile.id, document.toJson());
    }

    /**
     * Commits first so the returned profile includes the inspector's latest values.
     */
    SpawnProfile diagnosticProfile() {
        commitFields();
        return selectedProfile();
    }

    private void openDiagnostics() {
        SpawnProfile profile = diagnosticProfile();
        if (profile == null) return;
        Minecraft.getInstance().gui.setScreen(new DiagnosticsScreen(this, profile));
    }

    /**
     * The bulk buttons need at least one checked profile, and diagnostics needs a selected one.
     * The native button shows one of three labels: not applicable without an entity row, or block
     * or keep according to the policy.
     */
    private void updateButtons() {
        SpawnProfile profile = selectedProfile();
        boolean hasActionProfiles = selection.checkedCount() > 0;
        if (duplicateButton != null) duplicateButton.active = hasActionProfiles;
        if (enableButton != null) enableButton.active = hasActionProfiles;
        if (disableButton != null) disableButton.active = hasActionProfiles;
        if (deleteButton != null) deleteButton.active = hasActionProfiles;
        if (diagnosticsButton != null) diagnosticsButton.active = profile != null;
        CatalogRow row = selectedCatalog();
        if (nativeButton != null) {
            nativeButton.active = row != null && row.entity != null;
            boolean block = row != null && row.entity != null
                    && document.nativePolicy(row.entity.id) == NativeSpawnPolicy.BLOCK_NATIVE;
            nativeButton.setMessage(tr(row == null || row.entity == null
                    ? "editor.drm_spawn_control.native.na"
                    : block ? "editor.drm_spawn_control.native.block"
                    : "editor.drm_spawn_control.native.keep"));
        }
    }

    /**
     * The pose is scaled by renderScale so all editor drawing uses unscaled editor units; the
     * mouse is divided by the same factor and rounded so hover tests match. Push and pop confine
     * the scale to this frame's editor drawing.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        double scale = renderScale();
        int editorMouseX = (int) Math.round(toEditorMouse(mouseX));
        int editorMouseY = (int) Math.round(toEditorMouse(mouseY));
        graphics.pose().pushMatrix();
        PortGui.scale(graphics, scale, scale, 1.0D);
        renderEditor(graphics, editorMouseX, editorMouseY, partialTick);
        graphics.pose().popMatrix();
    }

    /**
     * layoutCompleteLabels runs first because it moves widgets and list bounds that everything
     * below uses. Custom drawing comes before nextStratum, so the widgets drawn by super sit above
     * it, and the choice menu is drawn last, over everything.
     */
    private void renderEditor(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int editorWidth = editorWidth();
        int editorHeight = editorHeight();
        layoutCompleteLabels();
        graphics.fill(0, 0, editorWidth, editorHeight, 0xD0101116);
        SpawnControlUiSkin.drawMainPanel(graphics, canvasLeft, canvasTop, canvasWidth, canvasHeight);
        SpawnControlUiSkin.drawDivider(graphics, 16, 44, editorWidth - 32, BORDER);
        // The title is right-aligned, 18 units from the editor's right edge.
        graphics.text(font, title, editorWidth - font.width(title) - 18, 22, GOOD, false);
        panel(graphics, leftX, contentTop, leftW, contentBottom - contentTop);
        panel(graphics, middleX, contentTop, middleW, contentBottom - contentTop);
        panel(graphics, rightX, contentTop, rightW, contentBottom - contentTop);
        SpawnControlUiSkin.drawVerticalDivider(graphics, middleX - 4, contentTop,
                contentBottom - contentTop, 0xFF556172);
        SpawnControlUiSkin.drawVerticalDivider(graphics, rightX - 4, contentTop,
                contentBottom - contentTop, 0xFF556172);
        graphics.text(font, tr("editor.drm_spawn_control.catalog"), leftX + 7, contentTop + 8, ACCENT, false);
        graphics.text(font, tr("editor.drm_spawn_control.preview.title"), middleX + 7, contentTop + 8, ACCENT, false);
        graphics.text(font, tr("editor.drm_spawn_control.inspector.rule"), rightX + 7, contentTop + 8, ACCENT, false);
        // Sits just right of the clear-filter button, which ends at leftX + 167.
        graphics.text(font, Component.translatable("editor.drm_spawn_control.filter.results",
                visibleCatalog.size()), leftX + 173, contentTop + 52, MUTED, false);
        renderFieldFrames(graphics);
        renderCatalog(graphics, mouseX, mouseY);
        renderPreview(graphics, mouseX, mouseY);
        renderProfiles(graphics, mouseX, mouseY);
        renderInspectorLabels(graphics);

        catalogBar.extractRenderState(graphics, mouseX, mouseY);
        profileBar.extractRenderState(graphics, mouseX, mouseY);
        inspectorBar.extractRenderState(graphics, mouseX, mouseY);

        // The footer shows the status when there is one, otherwise the snapshot stats, with colors
        // green for success, red for failure and muted for stats.
        String statusText = localized(status).getString();
        if (!statusText.isBlank()) {
            LabelFlow.draw(graphics, font, statusText,
                    canvasLeft + 16, contentBottom + 10, canvasWidth - 32,
                    statusSuccess ? GOOD : BAD);
        } else {
            String stats = snapshot.stats == null ? "" : snapshot.stats;
            LabelFlow.draw(graphics, font, stats,
                    canvasLeft + 16, contentBottom + 10, canvasWidth - 32, MUTED);
        }
        graphics.nextStratum();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        EditorChoiceMenu.extractRenderState(this, graphics);
    }

    private void renderFieldFrames(GuiGraphicsExtractor graphics) {
        if (searchFrame != null) drawFieldFrame(graphics, searchFrame);
        if (profileSearchFrame != null) drawFieldFrame(graphics, profileSearchFrame);
    }

    /**
     * SpawnTextField boxes get no frame from this method. For other boxes the skin draws the frame
     * if it can; otherwise a plain fill and outline are drawn, with colors chosen by focus.
     */
    private void drawFieldFrame(GuiGraphicsExtractor graphics, FieldFrame frame) {
        if (frame.box instanceof SpawnTextField) return;
        boolean focused = frame.box.isFocused();
        if (SpawnControlUiSkin.drawTextField(graphics, frame.x, frame.y, frame.width, frame.height, focused)) return;
        int fill = focused ? 0xFF162538 : 0xFF141B25;
        int border = focused ? 0xFF9DC5FF : 0xFF5A6573;
        graphics.fill(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height, fill);
        graphics.outline(frame.x, frame.y, frame.width, frame.height, border);
    }

    /**
     * The scissor clips rows to the list area. Rows start at catalogScroll and stop at the list
     * end. The hover band matches the click area in mouseClicked, and when the skin draws no card,
     * selected rows and odd slots get plain fills.
     */
    private void renderCatalog(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        enableEditorScissor(graphics, leftX + 4, catalogListTop, leftX + leftW - 5, catalogListBottom);
        int rows = catalogVisibleRows();
        for (int slot = 0; slot < rows; slot++) {
            int index = catalogScroll + slot;
            if (index >= visibleCatalog.size()) break;
            CatalogRow row = visibleCatalog.get(index);
            int y = catalogListTop + slot * catalogRowHeight();
            boolean selected = row.key().equals(selection.catalogKey());
            boolean hovered = mouseX >= leftX + 5 && mouseX < leftX + leftW - 12
                    && mouseY >= y && mouseY < y + catalogRowHeight();
            int cardW = leftW - 17;
            if (!SpawnControlUiSkin.drawListCard(graphics, leftX + 5, y, cardW,
                    catalogRowHeight() - 1, selected, hovered)) {
                if (selected) graphics.fill(leftX + 5, y, leftX + 5 + cardW,
                        y + catalogRowHeight() - 1, 0xFF29445B);
                else if ((slot & 1) == 1) graphics.fill(leftX + 5, y,
                            leftX + 5 + cardW, y + catalogRowHeight() - 1, PANEL_ALT);
            }
            // Row text color comes from the entity's support level; see supportColor.
            int color = row.supportColor();
            String line = row.display(document);
            LabelFlow.row(graphics, font, Component.literal(line),
                    leftX + 5, y, leftW - 18, catalogRowHeight() - 1,
                    color, mouseX, mouseY);
        }
        disableEditorScissor(graphics);
    }

    /**
     * nextStratum places the entity preview above the panel background. The bottom of the panel is
     * kept free for the caption with the selected entry's name.
     */
    private void renderPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!SpawnControlUiSkin.drawPreviewPanel(graphics, previewX, previewY, previewW, previewH)) {
            panel(graphics, previewX, previewY, previewW, previewH);
        }
        graphics.nextStratum();
        enableEditorScissor(graphics, previewX + 3, previewY + 3,
                previewX + previewW - 3, previewY + previewH - 3);
        if (entityPreview.hasEntity()) {
            entityPreview.extractRenderState(graphics, previewX + 6, previewY + 5,
                    previewX + previewW - 6, previewY + previewH - previewCaptionHeight() - 10,
                    mouseX, mouseY);
        } else {
            String message = entityPreview.status().getString();
            LabelFlow.centered(graphics, font, Component.literal(message), previewX + 8, previewY + 8,
                    previewW - 16, Math.max(20, previewH - previewCaptionHeight() - 16), MUTED);
        }
        CatalogRow row = selectedCatalog();
        if (row != null) LabelFlow.row(graphics, font, Component.literal(row.previewLabel()),
                previewX + 4, previewY + previewH - font.lineHeight - 7,
                previewW - 8, font.lineHeight + 2, TEXT, mouseX, mouseY);
        disableEditorScissor(graphics);
        // Must match the same formula in rebuildWidgets and layoutCompleteLabels, or the heading
        // would drift away from the mode buttons.
        int profilesTitleY = previewY + previewH + 9;
        graphics.text(font, tr("editor.drm_spawn_control.profile.manager"),
                middleX + 7, profilesTitleY, ACCENT, false);
        String count = Integer.toString(visibleProfiles.size());
        graphics.text(font, count, middleX + middleW - 8 - font.width(count), profilesTitleY, MUTED, false);
    }

    /**
     * The header checkbox shows checked only when the visible list is non-empty and every visible
     * profile is checked. The empty-list message tells apart three cases: scope set to all
     * profiles, a target whose rules are all filtered out, and a target with no rules at all.
     */
    private void renderProfiles(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        boolean allVisibleChecked = !visibleProfiles.isEmpty()
                && visibleProfiles.stream().allMatch(item -> selection.isChecked(item.id));
        SpawnControlUiSkin.drawCheckbox(graphics, middleX + 7, profileSelectAllY, 17, 17, allVisibleChecked);
        Component selectLabel = Component.translatable("editor.drm_spawn_control.profile.select_visible",
                selection.checkedCount());
        LabelFlow.draw(graphics, font, selectLabel.getString(),
                middleX + 28, profileSelectAllY + 5, middleW - 36, MUTED);
        enableEditorScissor(graphics, middleX + 4, profileListTop, middleX + middleW - 5, profileListBottom);
        if (visibleProfiles.isEmpty()) {
            boolean targetHasRules = document.profiles.stream().anyMatch(item ->
                    selection.catalogKey().equals(item.targetKey()));
            String emptyKey = profileScope == ProfileListFilter.Scope.ALL_CONFIGURED
                    ? "editor.drm_spawn_control.profiles.empty_all"
                    : targetHasRules
                    ? "editor.drm_spawn_control.profiles.empty_target_filtered"
                    : "editor.drm_spawn_control.profiles.empty_target";
            graphics.textWithWordWrap(font, tr(emptyKey),
                    middleX + 9, profileListTop + 8, middleW - 24, MUTED);
        }
        int rows = profileVisibleRows();
        for (int slot = 0; slot < rows; slot++) {
            int index = profileScroll + slot;
            if (index >= visibleProfiles.size()) break;
            SpawnProfile profile = visibleProfiles.get(index);
            int y = profileListTop + slot * profileRowHeight();
            boolean selected = profile.id.equals(selection.profileId());
            boolean hovered = mouseX >= middleX + 5 && mouseX < middleX + middleW - 12
                    && mouseY >= y && mouseY < y + profileRowHeight();
            int cardW = middleW - 17;
            if (!SpawnControlUiSkin.drawListCard(graphics, middleX + 5, y, cardW,
                    profileRowHeight() - 1, selected, hovered)) {
                if (selected) graphics.fill(middleX + 5, y, middleX + 5 + cardW,
                        y + profileRowHeight() - 1, 0xFF29445B);
                else if ((slot & 1) == 1) graphics.fill(middleX + 5, y,
                            middleX + 5 + cardW, y + profileRowHeight() - 1, PANEL_ALT);
            }
            // Green for enabled, muted for disabled, red for disabled because of a lock reason.
            int color = profile.enabled ? GOOD
                    : profile.disabledReason.isBlank() ? MUTED : BAD;
            SpawnControlUiSkin.drawCheckbox(graphics, middleX + 8, y + 1, 17, 17, selection.isChecked(profile.id));
            // The switch zone starts 52 units from the column's right edge; mouseClicked uses the
            // same value, so the two must change together.
            int switchX = middleX + middleW - 52;
            SpawnControlUiSkin.drawSwitch(graphics, switchX, y + 3, 34, 13,
                    profile.enabled, profile.disabledReason.isBlank());
            LabelFlow.row(graphics, font, Component.literal(profile.displayName),
                    middleX + 25, y, middleW - 81, profileRowHeight(), color, mouseX, mouseY);
        }
        disableEditorScissor(graphics);
    }

    /**
     * Inspector labels are clipped to the viewport. Below the divider comes either the empty hint
     * or the selected profile's target line.
     */
    private void renderInspectorLabels(GuiGraphicsExtractor graphics) {
        enableEditorScissor(graphics, rightX + 4, inspectorViewportTop,
                rightX + rightW - 5, inspectorViewportBottom);
        if (inspector != null) inspector.extractRenderState(graphics);
        disableEditorScissor(graphics);
        SpawnControlUiSkin.drawDivider(graphics, rightX + 7, inspectorViewportBottom + 5,
                rightW - 14, 0xFF556172);
        SpawnProfile profile = selectedProfile();
        if (profile == null) {
            graphics.textWithWordWrap(font, tr("editor.drm_spawn_control.inspector.empty"),
                    rightX + 14, inspectorViewportTop + 18, rightW - 28, MUTED);
        } else {
            String target = selectedTargetText();
            LabelFlow.draw(graphics, font, target, rightX + 7, inspectorViewportBottom + 10, rightW - 14, ACCENT);
        }
    }

    /**
     * Order of handling: the choice menu gets raw coordinates first, then the three scroll bars,
     * then regular widgets in editor coordinates. Only then are left clicks tested against the
     * catalog, the select-all strip and profile rows.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (EditorChoiceMenu.click(this, mouseX, mouseY, button)) return true;
        double editorMouseX = toEditorMouse(mouseX);
        double editorMouseY = toEditorMouse(mouseY);
        if (catalogBar.mouseClicked(editorMouseX, editorMouseY, button)) {
            catalogScroll = catalogBar.offset();
            return true;
        }
        if (profileBar.mouseClicked(editorMouseX, editorMouseY, button)) {
            profileScroll = profileBar.offset();
            return true;
        }
        if (inspectorBar.mouseClicked(editorMouseX, editorMouseY, button)) {
            inspectorScroll = inspectorBar.offset();
            layoutInspectorFields();
            return true;
        }
        if (super.mouseClicked(editorMouseX, editorMouseY, button)) return true;
        if (button != 0) return false;
        if (editorMouseX >= leftX + 5 && editorMouseX < leftX + leftW - 12
                && editorMouseY >= catalogListTop && editorMouseY < catalogListBottom) {
            // Row index from the click: with 20-unit rows, a click 45 units below the list top at
            // scroll 3 gives 3 + 45 / 20 = 5.
            int index = catalogScroll + ((int) editorMouseY - catalogListTop) / catalogRowHeight();
            if (index >= 0 && index < visibleCatalog.size()) {
                // Commits before switching, because selectCatalog may choose a different profile
                // and the inspector text must land on the old one.
                commitFields();
                selection.selectCatalog(visibleCatalog.get(index).key(), document.profiles);
                selection.clearChecked();
                rebuildLists();
                loadFields(selectedProfile());
                selectPreview();
                updateButtons();
                return true;
            }
        }
        // Clicking the strip unchecks all visible rows when all are checked and otherwise checks
        // all of them.
        if (editorMouseX >= middleX + 7 && editorMouseX < middleX + middleW - 12
                && editorMouseY >= profileSelectAllY && editorMouseY < profileListTop - 4) {
            boolean allChecked = !visibleProfiles.isEmpty()
                    && visibleProfiles.stream().allMatch(item -> selection.isChecked(item.id));
            selection.setChecked(visibleProfiles, !allChecked);
            updateButtons();
            return true;
        }
        if (editorMouseX >= middleX + 5 && editorMouseX < middleX + middleW - 12
                && editorMouseY >= profileListTop && editorMouseY < profileListBottom) {
            // A row has three zones: the checkbox left of middleX + 29 toggles its check, the
            // switch zone toggles enabled, and the rest selects the profile. Each zone commits
            // first.
            int index = profileScroll + ((int) editorMouseY - profileListTop) / profileRowHeight();
            if (index >= 0 && index < visibleProfiles.size()) {
                commitFields();
                SpawnProfile profile = visibleProfiles.get(index);
                int switchX = middleX + middleW - 52;
                if (editorMouseX < middleX + 29) {
                    selection.toggleChecked(profile.id);
                    updateButtons();
                } else if (editorMouseX >= switchX) {
                    toggleEnabled(profile);
                    selectPreview();
                } else {
                    selection.selectProfile(profile);
                    loadFields(profile);
                    selectPreview();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Wheel up (positive scrollY) gives direction -1, toward the top. Lists move one row per notch
     * and the inspector 24 pixels. The scroll regions span the full column width, wider than the
     * click regions.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (EditorChoiceMenu.wheel(this, scrollY)) return true;
        double editorMouseX = toEditorMouse(mouseX);
        double editorMouseY = toEditorMouse(mouseY);
        int direction = -(int) Math.signum(scrollY);
        if (editorMouseX >= leftX && editorMouseX < leftX + leftW
                && editorMouseY >= catalogListTop && editorMouseY < catalogListBottom) {
            catalogScroll = catalogBar.scrollBy(direction);
            return true;
        }
        if (editorMouseX >= middleX && editorMouseX < middleX + middleW
                && editorMouseY >= profileListTop && editorMouseY < profileListBottom) {
            profileScroll = profileBar.scrollBy(direction);
            return true;
        }
        if (editorMouseX >= rightX && editorMouseX < rightX + rightW
                && editorMouseY >= inspectorViewportTop && editorMouseY < inspectorViewportBottom) {
            inspectorScroll = inspectorBar.scrollBy(direction * 24);
            layoutInspectorFields();
            return true;
        }
        return super.mouseScrolled(editorMouseX, editorMouseY, scrollX, scrollY);
    }

    /**
     * The choice menu receives the raw y. Scroll-bar drags are checked next; other drags reach the
     * widgets with position and deltas divided by the scale.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (EditorChoiceMenu.drag(this, mouseY)) return true;
        double editorMouseX = toEditorMouse(mouseX);
        double editorMouseY = toEditorMouse(mouseY);
        if (catalogBar.mouseDragged(editorMouseY, button)) {
            catalogScroll = catalogBar.offset();
            return true;
        }
        if (profileBar.mouseDragged(editorMouseY, button)) {
            profileScroll = profileBar.offset();
            return true;
        }
        if (inspectorBar.mouseDragged(editorMouseY, button)) {
            inspectorScroll = inspectorBar.offset();
            layoutInspectorFields();
            return true;
        }
        double scale = renderScale();
        return super.mouseDragged(editorMouseX, editorMouseY, button, dragX / scale, dragY / scale);
    }

    /**
     * The non-short-circuit | gives every bar the release even after an earlier one reports it, so
     * no bar is left in a dragging state.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (EditorChoiceMenu.release(this)) return true;
        boolean handled = catalogBar.mouseReleased(button)
                | profileBar.mouseReleased(button)
                | inspectorBar.mouseReleased(button);
        if (handled) return true;
        return super.mouseReleased(toEditorMouse(mouseX), toEditorMouse(mouseY), button);
    }

    /**
     * An open choice menu takes keys before the focused widget.
     */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        return EditorChoiceMenu.key(this, key) || super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        return EditorChoiceMenu.character(this) || super.charTyped(c, modifiers);
    }

    /**
     * The game keeps running while the editor is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The resize rebuilds the widgets and inspector, which would drop uncommitted field text, so
     * it is committed first.
     */
    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        commitFields();
        super.resize(minecraft, width, height);
    }

    /**
     * Closes any menu and the preview before the screen is torn down.
     */
    @Override
    public void removed() {
        EditorChoiceMenu.close(this);
        entityPreview.close();
        super.removed();
    }

    /**
     * When the bridge cannot open the selector, a failing status is shown instead.
     */
    private void openEditors() {
        commitFields();
        if (!DrmClientBridge.openEditorSelector()) {
            setStatus(false, "editor.drm_spawn_control.status.drm_unavailable");
        }
    }

    private void openCatalogFilters() {
        commitFields();
        Minecraft.getInstance().gui.setScreen(new CatalogFilterScreen(
                this, snapshot, catalogFilter, this::applyCatalogFilter));
    }

    /**
     * A null filter means no filtering. If the selected catalog entry is no longer visible, the
     * first visible row is selected, or "" when none is, and checks, inspector, preview and
     * buttons are refreshed.
     */
    private void applyCatalogFilter(CatalogFilter filter) {
        catalogFilter = filter == null ? CatalogFilter.all() : filter;
        catalogScroll = 0;
        rebuildLists();
        boolean selectedVisible = visibleCatalog.stream().anyMatch(row ->
                row.key().equals(selection.catalogKey()));
        if (!selectedVisible) {
            selection.selectCatalog(visibleCatalog.isEmpty()
                    ? "" : visibleCatalog.get(0).key(), document.profiles);
            selection.clearChecked();
            rebuildLists();
            loadFields(selectedProfile());
            selectPreview();
            updateButtons();
        }
    }

    private void clearCatalogFilters() {
        applyCatalogFilter(CatalogFilter.all());
    }

    /**
     * The filter button shows the active filter count, and clear is enabled only when at least one
     * filter is active.
     */
    private void updateFilterButtons() {
        int active = catalogFilter.activeCount();
        if (filterButton != null) filterButton.setMessage(Component.translatable(
                "editor.drm_spawn_control.filter.button", active));
        if (clearFilterButton != null) clearFilterButton.active = active > 0;
    }

    /**
     * A null scope falls back to SELECTED_TARGET; checks are cleared because the visible set
     * changes.
     */
    private void setProfileScope(ProfileListFilter.Scope scope) {
        profileScope = scope == null
                ? ProfileListFilter.Scope.SELECTED_TARGET : scope;
        selection.clearChecked();
        profileScroll = 0;
        rebuildLists();
    }

    private void openProfileFilterSort() {
        commitFields();
        Minecraft.getInstance().gui.setScreen(new ProfileFilterSortScreen(
                this, profileStateFilter, profileSort, profileSortAscending,
                this::applyProfileFilterSort));
    }

    /**
     * Settings from the filter and sort screen are applied; checks are cleared and the list
     * returns to the top.
     */
    private void applyProfileFilterSort(ProfileFilterSortScreen.Settings settings) {
        profileStateFilter = settings.state();
        profileSort = settings.sort();
        profileSortAscending = settings.ascending();
        selection.clearChecked();
        profileScroll = 0;
        rebuildLists();
    }

    /**
     * The active scope button gets a "> " prefix. The filter and sort count runs 0..2: one for a
     * state filter other than ALL, one for any sort other than descending PRIORITY. For example,
     * PRIORITY ascending with ALL shows 1.
     */
    private void updateProfileButtons() {
        if (selectedTargetModeButton != null) {
            selectedTargetModeButton.setMessage(Component.literal(
                    (profileScope == ProfileListFilter.Scope.SELECTED_TARGET ? "> " : "")
                            + tr("editor.drm_spawn_control.profile.scope.target").getString()));
        }
        if (allConfiguredModeButton != null) {
            allConfiguredModeButton.setMessage(Component.literal(
                    (profileScope == ProfileListFilter.Scope.ALL_CONFIGURED ? "> " : "")
                            + tr("editor.drm_spawn_control.profile.scope.all").getString()));
        }
        if (profileFilterSortButton != null) {
            int active = (profileStateFilter == ProfileListFilter.State.ALL ? 0 : 1)
                    + (profileSort == ProfileListFilter.Sort.PRIORITY
                    && !profileSortAscending ? 0 : 1);
            profileFilterSortButton.setMessage(Component.translatable(
                    "editor.drm_spawn_control.profile.filter_sort.button", active));
        }
    }

    /**
     * Commits first so the picker starts from the inspector's current values. Its callback looks
     * the profile up again by the captured id, so it does nothing if that profile was removed
     * meanwhile, and it writes a new list straight into the profile.
     */
    private void openRegistryPicker(RegistryValuePickerScreen.Kind kind) {
        commitFields();
        SpawnProfile profile = selectedProfile();
        if (profile == null || inspector == null) return;
        String profileId = profile.id;
        List<String> candidates = kind == RegistryValuePickerScreen.Kind.DIMENSION
                ? snapshot.dimensionIds : snapshot.biomeIds;
        List<String> selected = kind == RegistryValuePickerScreen.Kind.DIMENSION
                ? inspector.dimensionIds() : inspector.biomeIds();
        Minecraft.getInstance().gui.setScreen(new RegistryValuePickerScreen(
                this, kind, candidates, selected, values -> {
            SpawnProfile target = document.findProfile(profileId);
            if (target == null) return;
            if (kind == RegistryValuePickerScreen.Kind.DIMENSION) {
                target.dimensionIds = new ArrayList<>(values);
            } else {
                target.biomeIds = new ArrayList<>(values);
            }
        }));
    }

    private void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        SpawnControlUiSkin.drawPanel(graphics, x, y, width, height);
    }

    private Component tr(String key) { return Component.translatable(key); }

    /**
     * Values starting with "editor." are treated as translation keys, and anything else, such as a
     * server error text, is shown as is. null becomes an empty literal.
     */
    private Component localized(String value) {
        return value != null && value.startsWith("editor.")
                ? Component.translatable(value)
                : Component.literal(value == null ? "" : value);
    }

    /**
     * JSON that fails to parse with a RuntimeException yields a default document, so the screen
     * still opens.
     */
    private SpawnControlDocument parseDocument(String json) {
        try { return SpawnControlDocument.fromJson(json); }
        catch (RuntimeException ignored) { return SpawnControlDocument.defaults(); }
    }

    /**
     * Null when nothing is selected or the id no longer exists.
     */
    private SpawnProfile selectedProfile() { return document.findProfile(selection.profileId()); }

    /**
     * Looks in the visible rows first, then in all entities, then in clones, so a selection that
     * filters hide still resolves. The fallbacks build new row objects. Clone keys use the format
     * "clone:<tab>:<name>", which must match CatalogRow.key and catalogKeys.
     */
    private CatalogRow selectedCatalog() {
        for (CatalogRow row : visibleCatalog) {
            if (row.key().equals(selection.catalogKey())) return row;
        }
        for (EditorSnapshot.EntityEntry entry : snapshot.entities) {
            if (entry.targetKey().equals(selection.catalogKey())) return CatalogRow.entity(entry);
        }
        for (EditorSnapshot.CloneEntry entry : snapshot.clones) {
            if (("clone:" + entry.tab + ":" + entry.name).equals(selection.catalogKey())) {
                return CatalogRow.clone(entry);
            }
        }
        return null;
    }

    private int catalogRowHeight() { return 20; }
    private int profileRowHeight() { return ROW_HEIGHT; }
    /**
     * With no catalog selection the preview reserves no caption space.
     */
    private int previewCaptionHeight() {
        return selectedCatalog() == null ? 0 : font.lineHeight;
    }

    /**
     * Any kind other than NPC_TEMPLATE and ENTITY_TYPE is shown in the clone format, "tab/name".
     */
    private String selectedTargetText() {
        SpawnProfile profile = selectedProfile();
        if (profile == null) return "";
        return profile.kind() == SpawnTargetKind.NPC_TEMPLATE
                ? tr("editor.drm_spawn_control.target.template").getString()
                + ": " + profile.npcTemplateId
                : profile.kind() == SpawnTargetKind.ENTITY_TYPE
                ? tr("editor.drm_spawn_control.target.entity").getString()
                + ": " + profile.entityId
                : tr("editor.drm_spawn_control.target.clone").getString()
                + ": " + profile.cloneTab + "/" + profile.cloneName;
    }

    /**
     * Runs on every frame and skips until the widgets exist. The footer reserves the wrapped
     * status height + 18, at least 34: if LabelFlow reports 9 for one line, 27 is below 34 and
     * contentBottom stays editorHeight - 34, as set in rebuildWidgets.
     */
    private void layoutCompleteLabels() {
        if (nativeButton == null || selectedTargetModeButton == null
                || diagnosticsButton == null) return;
        String footer = localized(status).getString();
        if (footer.isBlank()) footer = snapshot.stats == null ? "" : snapshot.stats;
        contentBottom = editorHeight() - Math.max(34,
                LabelFlow.height(font, footer, canvasWidth - 32) + 18);
        int filterH = Math.max(filterButton.getHeight(), clearFilterButton.getHeight());
        catalogListTop = contentTop + 47 + filterH + 5;
        nativeButton.setY(contentBottom - nativeButton.getHeight() - 5);
        catalogListBottom = nativeButton.getY() - 6;

        // Heading height comes from the wrapped manager title, so the mode buttons, search, sort
        // button and select-all row cascade downward from it.
        int titleY = previewY + previewH + 9;
        int modesY = titleY + LabelFlow.height(font, tr("editor.drm_spawn_control.profile.manager")
                .getString(), middleW - 35) + 6;
        selectedTargetModeButton.setY(modesY);
        allConfiguredModeButton.setY(modesY);
        int queryY = modesY + Math.max(selectedTargetModeButton.getHeight(),
                allConfiguredModeButton.getHeight()) + 4;
        // The frame is replaced with one at the new y so drawFieldFrame and the box stay aligned.
        profileSearchFrame = new FieldFrame(profileSearch, profileSearchFrame.x,
                queryY, profileSearchFrame.width, profileSearchFrame.height);
        profileSearch.setY(queryY);
        profileFilterSortButton.setY(queryY + 24);
        profileSelectAllY = queryY + 24 + profileFilterSortButton.getHeight() + 4;
        String selectLabel = Component.translatable("editor.drm_spawn_control.profile.select_visible",
                selection.checkedCount()).getString();
        // The select-all row takes the wrapped label height + 10, at least 18, plus a 4-unit gap
        // before the list starts.
        profileListTop = profileSelectAllY + Math.max(18,
                LabelFlow.height(font, selectLabel, middleW - 36) + 10) + 4;

        // Buttons stack up from contentBottom: state buttons 5 above it, then the add and
        // duplicate row 4 above those, and the list ends 6 above that row.
        int statesH = Math.max(enableButton.getHeight(), Math.max(
                disableButton.getHeight(), deleteButton.getHeight()));
        int statesY = contentBottom - statesH - 5;
        enableButton.setY(statesY); disableButton.setY(statesY); deleteButton.setY(statesY);
        int actionsY = statesY - Math.max(addProfileButton.getHeight(), duplicateButton.getHeight()) - 4;
        addProfileButton.setY(actionsY); duplicateButton.setY(actionsY);
        // Kept at least 1 below profileListTop so the list range never turns negative.
        profileListBottom = Math.max(profileListTop + 1, actionsY - 6);

        diagnosticsButton.setY(contentBottom - diagnosticsButton.getHeight() - 5);
        // Leaves room under the viewport for the divider and the wrapped target line that
        // renderInspectorLabels draws.
        inspectorViewportBottom = diagnosticsButton.getY()
                - LabelFlow.height(font, selectedTargetText(), rightW - 14) - 20;
        if (inspector != null) inspector.setViewportBottom(inspectorViewportBottom);
        // List and viewport bounds may have moved, so the scroll bars are configured again.
        updateScrollbars();
    }

    /**
     * Whole rows only, at least 1; for example a 300-unit list with 20-unit rows shows 15.
     */
    private int catalogVisibleRows() {
        return Math.max(1, (catalogListBottom - catalogListTop) / catalogRowHeight());
    }

    private int profileVisibleRows() {
        return Math.max(1, (profileListBottom - profileListTop) / profileRowHeight());
    }

    double renderScale() {
        return EditorSurfaceScale.of(width, height);
    }

    private double toEditorMouse(double value) {
        return value / renderScale();
    }

    /**
     * Window size divided by the render scale and rounded, at least 960; for example a width of
     * 854 at scale 1.0 gives 960.
     */
    private int editorWidth() {
        return Math.max(MIN_EDITOR_WIDTH, (int) Math.round(Math.max(1, width) / renderScale()));
    }

    private int editorHeight() {
        return Math.max(MIN_EDITOR_HEIGHT, (int) Math.round(Math.max(1, height) / renderScale()));
    }

    private void enableEditorScissor(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2) {
        renderScale();
        graphics.enableScissor(x1, y1, x2, y2);
    }

    private void disableEditorScissor(GuiGraphicsExtractor graphics) {
        graphics.disableScissor();
    }

    /**
     * The cleaned base is tried first, then "_2", "_3" and so on; a match on self is not a clash.
     * For example, with "zombie" and "zombie_2" taken by other profiles, the result is "zombie_3".
     */
    private String uniqueId(String base, SpawnProfile self) {
        String candidate = SpawnProfile.cleanId(base, "new_spawn_profile");
        String root = candidate;
        int suffix = 2;
        SpawnProfile existing;
        while ((existing = document.findProfile(candidate)) != null && existing != self) {
            candidate = root + "_" + suffix++;
        }
        return candidate;
    }

    /**
     * A blank query matches everything. "mod:" and "support:" prefixes search only the mod text or
     * the support level, so "mod:create" matches entries whose mod id or name contains "create".
     * The caller has already trimmed and lowercased the query and the haystack.
     */
    private static boolean catalogMatches(String query, String haystack, String mod, String support) {
        if (query == null || query.isBlank()) return true;
        if (query.startsWith("mod:")) return mod.toLowerCase(Locale.ROOT)
                .contains(query.substring(4).trim());
        if (query.startsWith("support:")) return support.toLowerCase(Locale.ROOT)
                .contains(query.substring(8).trim());
        return haystack.contains(query);
    }

    /**
     * Keys for every entity and clone in the snapshot, skipping null entries and those without an
     * id or name; a null snapshot gives an empty list.
     */
    private static List<String> catalogKeys(EditorSnapshot snapshot) {
        List<String> keys = new ArrayList<>();
        if (snapshot == null) return keys;
        for (EditorSnapshot.EntityEntry entry : snapshot.entities) {
            if (entry != null && entry.id != null) keys.add(entry.targetKey());
        }
        for (EditorSnapshot.CloneEntry entry : snapshot.clones) {
            if (entry != null && entry.name != null) {
                keys.add("clone:" + entry.tab + ":" + entry.name);
            }
        }
        return keys;
    }

    /**
     * Callers pass max as max(0, ...), so the min bound of 0 always holds.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Pairs an edit box with the rectangle drawFieldFrame draws behind it.
     */
    private static final class FieldFrame {
        private final EditBox box;
        private final int x;
        private int y;
        private final int width;
        private final int height;
        private boolean visible = true;

        private FieldFrame(EditBox box, int x, int y, int width, int height) {
            this.box = box;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Exactly one of entity and clone is set; the two factories ensure it.
     */
    private static final class CatalogRow {
        private final EditorSnapshot.EntityEntry entity;
        private final EditorSnapshot.CloneEntry clone;

        private CatalogRow(EditorSnapshot.EntityEntry entity, EditorSnapshot.CloneEntry clone) {
            this.entity = entity;
            this.clone = clone;
        }

        static CatalogRow entity(EditorSnapshot.EntityEntry value) {
            return new CatalogRow(value, null);
        }

        static CatalogRow clone(EditorSnapshot.CloneEntry value) {
            return new CatalogRow(null, value);
        }

        String key() {
            return entity != null ? entity.targetKey()
                    : "clone:" + clone.tab + ":" + clone.name;
        }

        /**
         * The part of the id after the first ':', or the whole id when there is no colon (indexOf
         * returns -1, so the substring starts at 0).
         */
        String label() {
            return entity != null ? entity.id.substring(entity.id.indexOf(':') + 1) : clone.name;
        }

        String previewLabel() {
            return entity != null ? Component.translatable(entity.translationKey).getString()
                    : clone.name;
        }

        /**
         * Appends " ⚠" when native spawning is not blocked and an enabled ENTITY_TYPE profile also
         * targets this entity, which means both spawn sources are active. Clone rows read
         * "[C<tab>] name".
         */
        String display(SpawnControlDocument document) {
            if (entity != null) {
                boolean blocked = document.nativePolicy(entity.id) == NativeSpawnPolicy.BLOCK_NATIVE;
                boolean duplicate = !blocked && document.profiles.stream().anyMatch(profile ->
                        profile.enabled
                                && profile.kind() == SpawnTargetKind.ENTITY_TYPE
                                && entity.id.equals(profile.entityId));
                String translated = Component.translatable(entity.translationKey).getString();
                return translated + (duplicate ? " ⚠" : "");
            }
            return "[C" + clone.tab + "] " + clone.name;
        }

        /**
         * Three newline-separated lines: id, mod and category, and support level; clones get a
         * legacy heading instead.
         */
        String tooltip() {
            if (entity != null) {
                return entity.id + "\n" + entity.modName + " / " + entity.category
                        + "\n" + entity.support;
            }
            return "Unsupported legacy clone\nTab " + clone.tab + " / " + clone.name
                    + "\n" + clone.support;
        }

        /**
         * Known support levels map to colors and anything else to BAD; a null string would throw
         * NullPointerException, as Java's string switch does.
         */
        int supportColor() {
            String support = entity != null ? entity.support : clone.support;
            return switch (support) {
                case "SUPPORTED" -> TEXT;
                case "EXPERIMENTAL" -> WARN;
                case "ADAPTER_REQUIRED" -> ACCENT;
                default -> BAD;
            };
        }

        /**
         * npcTemplateId is cleared first so only the template branch sets it. An entity with a
         * non-blank template id becomes NPC_TEMPLATE without setting entityId. Fields belonging to
         * the other kinds are not reset.
         */
        void apply(SpawnProfile profile) {
            profile.npcTemplateId = "";
            if (entity != null && entity.npcTemplateId != null && !entity.npcTemplateId.isBlank()) {
                profile.targetKind = SpawnTargetKind.NPC_TEMPLATE.name();
                profile.npcTemplateId = entity.npcTemplateId;
            } else if (entity != null) {
                profile.targetKind = SpawnTargetKind.ENTITY_TYPE.name();
                profile.entityId = entity.id;
            } else {
                profile.targetKind = SpawnTargetKind.CUSTOM_NPC_CLONE.name();
                profile.cloneTab = clone.tab;
                profile.cloneName = clone.name;
            }
        }
    }
}
