/*
 * Builds a scrollable form of labelled rows that edits one SpawnProfile. build creates section
 * headings, text fields, action buttons and on/off switches in a fixed order, and each becomes a
 * Row that holds its widget. load copies a profile into the widgets and into local state
 * (dimension and biome lists, placement, two flags), and commit writes the edited values back.
 * measureRows stacks rows by their wrapped label heights, and layout places widgets against a
 * scroll offset, hiding rows that do not fit wholly inside the viewport. extractRenderState draws
 * the headings, labels and frames that the widgets do not draw themselves.
 */
package net.lorvifen.spawncontrol.client;

import com.mojang.blaze3d.platform.Window;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Row order in rows is build order, which is also the top-to-bottom order on screen; the caller
 * gets the widgets through widgets() to add to its screen.
 */
@Environment(EnvType.CLIENT)
final class ProfileInspector {
    /**
     * Minimum height of a control row; setViewportBottom also uses it to keep the viewport at
     * least one row tall.
     */
    static final int ROW_HEIGHT = 24;
    private static final int SECTION_HEIGHT = 22;
    private static final int CONTROL_HEIGHT = 20;
    /**
     * Accepts partial input so typing can proceed: "", "-" and "-12" pass, "12a" does not. "" and
     * "-" pass here but fail Integer.parseInt in commit, which then keeps the profile's old value.
     */
    private static final Predicate<String> INTEGER_INPUT =
        value -> value == null || value.isBlank() || value.matches("-?\\d*");
    /**
     * Accepts "-", ".", "3." and "-0.25" but rejects "1.2.3" and exponents such as "1e5"; "."
     * passes here but fails parseDouble, so commit falls back.
     */
    private static final Predicate<String> DECIMAL_INPUT =
        value -> value == null || value.isBlank() || value.matches("-?(?:\\d+)?(?:\\.\\d*)?");
    /**
     * The only placement values kept; normalizedPlacement maps anything else to SURFACE, and
     * lowercased ids form translation keys.
     */
    private static final List<String> PLACEMENTS = List.of("SURFACE", "CAVE", "AIR", "WATER");

    private final Font font;
    /**
     * Column positions are fixed at construction; only viewportBottom can change afterwards.
     */
    private final int labelX;
    private final int labelWidth;
    private final int controlX;
    private final int controlWidth;
    private final int viewportTop;
    private int viewportBottom;
    private final Runnable openDimensions;
    private final Runnable openBiomes;
    private final List<Row> rows = new ArrayList<>();
    private final List<AbstractWidget> widgets = new ArrayList<>();
    /**
     * Only the text boxes, so load can toggle editability and clear them without touching buttons.
     */
    private final List<EditBox> fields = new ArrayList<>();

    private EditBox name;
    private EditBox priority;
    private EditBox minY;
    private EditBox maxY;
    private EditBox minLight;
    private EditBox maxLight;
    private EditBox startTime;
    private EditBox endTime;
    private EditBox minDistance;
    private EditBox maxDistance;
    private EditBox chance;
    private EditBox intervalTicks;
    private EditBox groupMin;
    private EditBox groupMax;
    private EditBox spawnRadius;
    private EditBox attempts;
    private EditBox profileCap;
    private EditBox targetCap;
    private EditBox playerCap;
    private EditBox chunkCap;
    private EditBox dimensionCap;
    private EditBox serverCap;
    private EditBox sharedGroup;
    private EditBox sharedGroupCap;
    private EditBox maxLifetime;
    private EditBox noPlayerTicks;
    private DrmButton dimensionsButton;
    private DrmButton biomesButton;
    private DrmButton placementButton;
    private DrmSwitchButton persistentButton;
    private DrmSwitchButton noPlayerButton;

    /**
     * Kept outside the widgets because they are edited by external pickers that report back
     * through setDimensionIds and setBiomeIds.
     */
    private List<String> dimensionIds = new ArrayList<>();
    private List<String> biomeIds = new ArrayList<>();
    private String placement = "SURFACE";
    private boolean persistent;
    private boolean despawnWhenNoPlayer = true;
    /**
     * Gates button actions, editability and row visibility; false until load receives a non-null
     * profile.
     */
    private boolean profilePresent;
    private int contentHeight;

    ProfileInspector(Font font, int panelX, int panelWidth, int viewportTop, int viewportBottom,
                     Runnable openDimensions, Runnable openBiomes) {
        this.font = font;
        labelX = panelX + 7;
        // 34% of the panel clamped to 122..158: a width of 400 gives 136, 300 gives 122 and 600
        // gives 158.
        labelWidth = Math.min(158, Math.max(122, panelWidth * 34 / 100));
        controlX = panelX + 7 + labelWidth;
        // Fills up to 15 px from the panel's right edge but never drops below 96. Example: panelX
        // 10, width 400 gives labelX 17, controlX 153 and controlWidth max(96, 410 - 15 - 153) =
        // 242.
        controlWidth = Math.max(96, panelX + panelWidth - 15 - controlX);
        this.viewportTop = viewportTop;
        this.viewportBottom = viewportBottom;
        this.openDimensions = openDimensions;
        this.openBiomes = openBiomes;
        // Runs last because every widget is created at controlX, controlWidth and viewportTop.
        build();
    }

    /**
     * Appends one more button row after all built rows. Its caption is replaced with the "open"
     * text and its width shrinks to that text plus 24; like other buttons, a click runs open only
     * while a profile is loaded.
     */
    void guards(Runnable open) {
        DrmButton control = button("editor.drm_spawn_control.guard.title", open);
        control.setMessage(Component.translatable("editor.drm_spawn_control.guard.open"));
        control.setWidth(font.width(control.getMessage()) + 24);
        contentHeight = rows.stream().mapToInt(row -> row.height).sum();
    }

    List<AbstractWidget> widgets() {
        // A copy, so callers cannot add to or remove from the inspector's list.
        return List.copyOf(widgets);
    }

    void setViewportBottom(int bottom) {
        // Clamped so the viewport stays at least one row tall: top 40 and bottom 50 give 64.
        viewportBottom = Math.max(viewportTop + ROW_HEIGHT, bottom);
    }

    int contentHeight() {
        // Measured each time because row heights depend on the font and translated label text.
        measureRows();
        return contentHeight;
    }

    private void measureRows() {
        int offset = 0;
        for (Row row : rows) {
            row.offset = offset;
            // Section headings wrap across both columns; other labels wrap within the label
            // column, less an 8 px gap before the control.
            int labelHeight = LabelFlow.height(font, Component.translatable(row.labelKey).getString(),
                row.section ? labelWidth + controlWidth : labelWidth - 8);
            // Height is the largest of the base height, the wrapped label plus 12 and the widget
            // plus 6. Example: a two-line label 20 px tall gives 32, a 20 px widget gives 26, so
            // the row is 32.
            row.height = Math.max(row.section ? SECTION_HEIGHT : ROW_HEIGHT,
                Math.max(labelHeight + 12,
                    row.control == null ? 0 : row.control.widget.getHeight() + 6));
            offset += row.height;
        }
        contentHeight = offset;
    }

    void layout(int scrollOffset) {
        measureRows();
        for (Row row : rows) {
            // Content offset mapped into the viewport: offset 120, scroll 100 and top 40 put the
            // row at y 60.
            int y = viewportTop + row.offset - scrollOffset;
            row.y = y;
            // Rows clipped at either edge are hidden entirely rather than drawn partly, and
            // nothing shows while no profile is loaded.
            row.visible = profilePresent && y >= viewportTop
                && y + row.height <= viewportBottom;
            if (row.control == null) {
                continue;
            }
            AbstractWidget widget = row.control.widget;
            widget.setX(controlX);
            // 3 px below the row top, matching the frame drawn at row.y + 3.
            widget.setY(y + 3);
            widget.visible = row.visible;
            // Hidden text boxes lose focus so a box that has scrolled out of view no longer holds
            // focus.
            if (!row.visible && widget instanceof EditBox box) {
                box.setFocused(false);
            }
        }
    }

    void extractRenderState(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        Window window = minecraft.getWindow();
        // Mouse position in the scaled editor surface's coordinates
        double surfaceScale = EditorSurfaceScale.of(window.getGuiScaledWidth(),
            window.getGuiScaledHeight());
        // Raw window pixels become GUI-scaled units, then editor-surface units: xpos 400 on a 1920
        // px window with a scaled width of 960 and a surface scale of 1 gives 200.
        int mouseX = (int) (minecraft.mouseHandler.xpos()
            * window.getGuiScaledWidth()
            / window.getScreenWidth()
            / surfaceScale);
        int mouseY = (int) (minecraft.mouseHandler.ypos()
            * window.getGuiScaledHeight()
            / window.getScreenHeight()
            / surfaceScale);

        // The two selection buttons get their summary text drawn from 32 px inside the button,
        // width at least 1, with the mouse position passed along.
        for (DrmButton button : List.of(dimensionsButton, biomesButton)) {
            if (!button.visible) {
                continue;
            }
            LabelFlow.row(graphics, font, button.getMessage(), button.getX() + 32, button.getY(),
                Math.max(1, controlWidth - 32), CONTROL_HEIGHT, 0xFFAEB7C5, mouseX, mouseY);
        }

        for (Row row : rows) {
            if (!row.visible) {
                continue;
            }
            if (row.section) {
                // A heading draws a divider 4 px down and its title 10 px down, across both
                // columns; it has no control.
                SpawnControlUiSkin.drawDivider(graphics, labelX, row.y + 4,
                    labelWidth + controlWidth, 0xFF556172);
                LabelFlow.draw(graphics, font, Component.translatable(row.labelKey).getString(),
                    labelX, row.y + 10, labelWidth + controlWidth, 0xFF8DB7FF);
                continue;
            }
            String label = Component.translatable(row.labelKey).getString();
            LabelFlow.draw(graphics, font, label, labelX,
                row.y + 7, labelWidth - 8, 0xFFAEB7C5);
            if (row.control == null || !row.control.fieldFrame
                || row.control.widget instanceof SpawnTextField) {
                continue;
            }
            boolean focused = row.control.widget instanceof EditBox box && box.isFocused();
            // When the skin does not draw the field, a plain fill and outline are used; the fill
            // spans row.y + 3 to row.y + 23, which is CONTROL_HEIGHT, and focus brightens both
            // colours.
            if (!SpawnControlUiSkin.drawTextField(graphics, controlX, row.y + 3, controlWidth,
                CONTROL_HEIGHT, focused)) {
                graphics.fill(controlX, row.y + 3, controlX + controlWidth, row.y + 23,
                    focused ? 0xFF162538 : 0xFF141B25);
                graphics.outline(controlX, row.y + 3, controlWidth, CONTROL_HEIGHT,
                    focused ? 0xFF9DC5FF : 0xFF5A6573);
            }
        }
    }

    void load(SpawnProfile profile) {
        // Editability and active state are set first so both the empty and the loaded branch leave
        // widgets matching profilePresent.
        profilePresent = profile != null;
        for (EditBox field : fields) {
            field.setEditable(profilePresent);
        }
        for (AbstractWidget widget : widgets) {
            widget.active = profilePresent;
        }
        // Without a profile every field is cleared and the other state returns to its defaults:
        // SURFACE, not persistent, despawn when no player.
        if (profile == null) {
            for (EditBox field : fields) {
                field.setValue("");
            }
            dimensionIds = new ArrayList<>();
            biomeIds = new ArrayList<>();
            placement = "SURFACE";
            persistent = false;
            despawnWhenNoPlayer = true;
            // Also re-evaluates noPlayerTicks editability, which must come after the loop above
            // has made every field editable or not.
            updateButtonMessages();
            return;
        }
        name.setValue(profile.displayName);
        priority.setValue(Integer.toString(profile.priority));
        // Copied into a new mutable list so picker edits do not alter the profile's list before
        // commit; null becomes empty.
        dimensionIds = new ArrayList<>(profile.dimensionIds == null
            ? List.of() : profile.dimensionIds);
        biomeIds = new ArrayList<>(profile.biomeIds == null ? List.of() : profile.biomeIds);
        minY.setValue(Integer.toString(profile.minY));
        maxY.setValue(Integer.toString(profile.maxY));
        minLight.setValue(Integer.toString(profile.minLight));
        maxLight.setValue(Integer.toString(profile.maxLight));
        startTime.setValue(Integer.toString(profile.startTime));
        endTime.setValue(Integer.toString(profile.endTime));
        // BigDecimal.toPlainString avoids exponent form: 0.0001 becomes "0.00010" instead of
        // "1.0E-4", which DECIMAL_INPUT would not match.
        minDistance.setValue(BigDecimal.valueOf(profile.minPlayerDistance).toPlainString());
        maxDistance.setValue(BigDecimal.valueOf(profile.maxPlayerDistance).toPlainString());
        chance.setValue(BigDecimal.valueOf(profile.chance).toPlainString());
        intervalTicks.setValue(Integer.toString(profile.intervalTicks));
        groupMin.setValue(Integer.toString(profile.groupMin));
        groupMax.setValue(Integer.toString(profile.groupMax));
        spawnRadius.setValue(Integer.toString(profile.spawnRadius));
        // An unknown stored placement shows as SURFACE, and commit writes SURFACE back.
        placement = normalizedPlacement(profile.placement);
        attempts.setValue(Integer.toString(profile.positionAttempts));
        profileCap.setValue(Integer.toString(profile.profileCap));
        targetCap.setValue(Integer.toString(profile.targetCap));
        playerCap.setValue(Integer.toString(profile.playerCap));
        chunkCap.setValue(Integer.toString(profile.chunkCap));
        dimensionCap.setValue(Integer.toString(profile.dimensionCap));
        serverCap.setValue(Integer.toString(profile.serverCap));
        sharedGroup.setValue(profile.sharedGroup);
        sharedGroupCap.setValue(Integer.toString(profile.sharedGroupCap));
        persistent = profile.persistent;
        maxLifetime.setValue(Integer.toString(profile.maxLifetimeTicks));
        despawnWhenNoPlayer = profile.despawnWhenNoPlayer;
        noPlayerTicks.setValue(Integer.toString(profile.noPlayerDespawnTicks));
        updateButtonMessages();
    }

    boolean hasProfile() {
        return profilePresent;
    }

    void commit(SpawnProfile profile) {
        // Does nothing without a loaded profile. Numeric fields that do not parse keep the
        // profile's current value, while name and shared group are copied as typed, even when
        // empty.
        if (profile == null || !profilePresent) {
            return;
        }
        profile.displayName = name.getValue();
        profile.priority = integer(priority, profile.priority);
        // New lists, so later picker changes do not reach the profile until the next commit.
        profile.dimensionIds = new ArrayList<>(dimensionIds);
        profile.biomeIds = new ArrayList<>(biomeIds);
        profile.minY = integer(minY, profile.minY);
        profile.maxY = integer(maxY, profile.maxY);
        profile.minLight = integer(minLight, profile.minLight);
        profile.maxLight = integer(maxLight, profile.maxLight);
        profile.startTime = integer(startTime, profile.startTime);
        profile.endTime = integer(endTime, profile.endTime);
        profile.minPlayerDistance = decimal(minDistance, profile.minPlayerDistance);
        profile.maxPlayerDistance = decimal(maxDistance, profile.maxPlayerDistance);
        profile.chance = decimal(chance, profile.chance);
        profile.intervalTicks = integer(intervalTicks, profile.intervalTicks);
        profile.groupMin = integer(groupMin, profile.groupMin);
        profile.groupMax = integer(groupMax, profile.groupMax);
        profile.spawnRadius = integer(spawnRadius, profile.spawnRadius);
        profile.placement = placement;
        profile.positionAttempts = integer(attempts, profile.positionAttempts);
        profile.profileCap = integer(profileCap, profile.profileCap);
        profile.targetCap = integer(targetCap, profile.targetCap);
        profile.playerCap = integer(playerCap, profile.playerCap);
        profile.chunkCap = integer(chunkCap, profile.chunkCap);
        profile.dimensionCap = integer(dimensionCap, profile.dimensionCap);
        profile.serverCap = integer(serverCap, profile.serverCap);
        profile.sharedGroup = sharedGroup.getValue();
        profile.sharedGroupCap = integer(sharedGroupCap, profile.sharedGroupCap);
        profile.persistent = persistent;
        profile.maxLifetimeTicks = integer(maxLifetime, profile.maxLifetimeTicks);
        profile.despawnWhenNoPlayer = despawnWhenNoPlayer;
        profile.noPlayerDespawnTicks = integer(noPlayerTicks, profile.noPlayerDespawnTicks);
    }

    /**
     * Immutable copies; callers see a snapshot.
     */
    List<String> dimensionIds() { return List.copyOf(dimensionIds); }
    List<String> biomeIds() { return List.copyOf(biomeIds); }

    void setDimensionIds(List<String> values) {
        // Nulls, blanks and duplicates are dropped with first-seen order kept: ["a", "", "a", "b"]
        // becomes ["a", "b"].
        dimensionIds = cleanValues(values);
        updateButtonMessages();
    }

    void setBiomeIds(List<String> values) {
        biomeIds = cleanValues(values);
        updateButtonMessages();
    }

    /**
     * Each helper appends one Row, so the calls below fix the form's order. Button captions stay
     * empty until updateButtonMessages runs on load or on a change.
     */
    private void build() {
        section("editor.drm_spawn_control.inspector.section.identity");
        name = field("editor.drm_spawn_control.field.name", 128, null);
        priority = field("editor.drm_spawn_control.field.priority", 12, INTEGER_INPUT);
        section("editor.drm_spawn_control.inspector.section.world");
        dimensionsButton = button("editor.drm_spawn_control.field.dimension", openDimensions)
            .findAction(Component.translatable("editor.drm_spawn_control.field.dimension"));
        biomesButton = button("editor.drm_spawn_control.field.biome", openBiomes)
            .findAction(Component.translatable("editor.drm_spawn_control.field.biome"));
        minY = field("editor.drm_spawn_control.field.min_y", 12, INTEGER_INPUT);
        maxY = field("editor.drm_spawn_control.field.max_y", 12, INTEGER_INPUT);
        minLight = field("editor.drm_spawn_control.field.min_light", 3, INTEGER_INPUT);
        maxLight = field("editor.drm_spawn_control.field.max_light", 3, INTEGER_INPUT);
        startTime = field("editor.drm_spawn_control.field.time_start", 8, INTEGER_INPUT);
        endTime = field("editor.drm_spawn_control.field.time_end", 8, INTEGER_INPUT);
        minDistance = field("editor.drm_spawn_control.field.distance_min", 16, DECIMAL_INPUT);
        maxDistance = field("editor.drm_spawn_control.field.distance_max", 16, DECIMAL_INPUT);
        section("editor.drm_spawn_control.inspector.section.spawn");
        chance = field("editor.drm_spawn_control.field.chance", 16, DECIMAL_INPUT);
        intervalTicks = field("editor.drm_spawn_control.field.interval", 12, INTEGER_INPUT);
        groupMin = field("editor.drm_spawn_control.field.group_min", 4, INTEGER_INPUT);
        groupMax = field("editor.drm_spawn_control.field.group_max", 4, INTEGER_INPUT);
        spawnRadius = field("editor.drm_spawn_control.field.radius", 6, INTEGER_INPUT);
        placementButton = button("editor.drm_spawn_control.field.placement", this::openPlacementMenu)
            .choice(Component.translatable("editor.drm_spawn_control.field.placement"));
        // Sized to the widest translated placement name plus 32; 100 is used only if PLACEMENTS
        // were empty.
        placementButton.setWidth(PLACEMENTS.stream()
            .mapToInt(id -> font.width(Component.translatable(
                "editor.drm_spawn_control.placement." + id.toLowerCase(java.util.Locale.ROOT))) + 32)
            .max().orElse(100));
        attempts = field("editor.drm_spawn_control.field.attempts", 4, INTEGER_INPUT);
        section("editor.drm_spawn_control.inspector.section.caps");
        profileCap = field("editor.drm_spawn_control.field.cap_profile", 8, INTEGER_INPUT);
        targetCap = field("editor.drm_spawn_control.field.cap_target", 8, INTEGER_INPUT);
        playerCap = field("editor.drm_spawn_control.field.cap_player", 8, INTEGER_INPUT);
        chunkCap = field("editor.drm_spawn_control.field.cap_chunk", 8, INTEGER_INPUT);
        dimensionCap = field("editor.drm_spawn_control.field.cap_dimension", 8, INTEGER_INPUT);
        serverCap = field("editor.drm_spawn_control.field.cap_server", 8, INTEGER_INPUT);
        sharedGroup = field("editor.drm_spawn_control.field.shared_group", 96, null);
        sharedGroupCap = field("editor.drm_spawn_control.field.shared_cap", 8, INTEGER_INPUT);
        section("editor.drm_spawn_control.inspector.section.lifecycle");
        persistentButton = switchButton("editor.drm_spawn_control.field.persistent", () -> {
            persistent = !persistent;
            updateButtonMessages();
        });
        maxLifetime = field("editor.drm_spawn_control.field.max_lifetime", 12, INTEGER_INPUT);
        noPlayerButton = switchButton("editor.drm_spawn_control.field.despawn_no_player", () -> {
            despawnWhenNoPlayer = !despawnWhenNoPlayer;
            updateButtonMessages();
        });
        noPlayerTicks = field("editor.drm_spawn_control.field.no_player_ticks", 12, INTEGER_INPUT);
        // A first total from the base heights; measureRows replaces it with heights that account
        // for wrapped labels.
        contentHeight = rows.stream().mapToInt(row -> row.height).sum();
    }

    private void section(String key) {
        addRow(new Row(key, true, null, SECTION_HEIGHT));
    }

    private EditBox field(String key, int maxLength, Predicate<String> filter) {
        // Filtered, numeric boxes are at most 84 px wide and free-text boxes at most 200; both are
        // capped at controlWidth.
        EditBox box = new SpawnTextField(font, controlX, viewportTop + 3,
            filter == null ? Math.min(200, controlWidth) : Math.min(84, controlWidth),
            CONTROL_HEIGHT, Component.translatable(key));
        box.setBordered(false);
        // Caps the characters that can be typed, for example 3 for light levels and 128 for the
        // name.
        box.setMaxLength(maxLength);
        if (filter != null) {
            ((PortEditBox) box).setFilter(filter);
        }
        fields.add(box);
        widgets.add(box);
        addRow(new Row(key, false, new Control(box, true), ROW_HEIGHT));
        return box;
    }

    private DrmButton button(String key, Runnable action) {
        // Clicks do nothing while no profile is loaded, and a null action is allowed.
        DrmButton control = new DrmButton(controlX, viewportTop + 3, controlWidth,
            CONTROL_HEIGHT, Component.empty(), ignored -> {
                if (profilePresent && action != null) {
                    action.run();
                }
            }, false);
        widgets.add(control);
        addRow(new Row(key, false, new Control(control, false), ROW_HEIGHT));
        return control;
    }

    private DrmSwitchButton switchButton(String key, Runnable action) {
        // Switches are 36 px wide, whatever controlWidth is.
        DrmSwitchButton control = new DrmSwitchButton(controlX, viewportTop + 3,
            36, Component.empty(), false, ignored -> {
                if (profilePresent && action != null) {
                    action.run();
                }
            });
        widgets.add(control);
        addRow(new Row(key, false, new Control(control, false), ROW_HEIGHT));
        return control;
    }

    private void addRow(Row row) {
        // Starting offset is the sum of earlier heights; measureRows recomputes it once labels are
        // measured.
        row.offset = rows.stream().mapToInt(value -> value.height).sum();
        rows.add(row);
    }

    private void openPlacementMenu() {
        // Needs the current screen to host the menu; without one the click is ignored.
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen == null) {
            return;
        }
        // The menu gets the screen size in surface units: a width of 854 at scale 1.25 gives 683.
        double surfaceScale = EditorSurfaceScale.of(screen.width, screen.height);
        EditorChoiceMenu.remember(screen, placementButton);
        EditorChoiceMenu.open(screen, font, PLACEMENTS.stream()
                .map(value -> new EditorChoiceMenu.Option(value, Component.translatable(
                    "editor.drm_spawn_control.placement."
                        + value.toLowerCase(java.util.Locale.ROOT)).getString()))
                .toList(), placement,
            (int) Math.round(screen.width / surfaceScale),
            (int) Math.round(screen.height / surfaceScale), surfaceScale,
            value -> {
                // The choice changes only local state; the profile sees it at the next commit.
                placement = value;
                updateButtonMessages();
            });
    }

    /**
     * Each widget is null-checked, so this works however much of build has run.
     */
    private void updateButtonMessages() {
        if (dimensionsButton != null) {
            dimensionsButton.setMessage(selectionSummary(dimensionIds));
        }
        if (biomesButton != null) {
            biomesButton.setMessage(selectionSummary(biomeIds));
        }
        if (placementButton != null) {
            placementButton.setMessage(Component.translatable(
                "editor.drm_spawn_control.placement." + placement.toLowerCase(java.util.Locale.ROOT)));
        }
        if (persistentButton != null) {
            persistentButton.setOn(persistent);
            persistentButton.setMessage(booleanLabel(persistent));
        }
        if (noPlayerButton != null) {
            noPlayerButton.setOn(despawnWhenNoPlayer);
            noPlayerButton.setMessage(booleanLabel(despawnWhenNoPlayer));
        }
        if (noPlayerTicks != null) {
            // Editable only while a profile is loaded and despawn-when-no-player is on; its value
            // is still committed either way.
            noPlayerTicks.setEditable(profilePresent && despawnWhenNoPlayer);
        }
    }

    /**
     * Empty or null gives the "any" text, one entry shows that id as is, and more show a count:
     * two biome ids give the count text with 2.
     */
    private static Component selectionSummary(List<String> values) {
        if (values == null || values.isEmpty()) {
            return Component.translatable("editor.drm_spawn_control.inspector.selection.any");
        }
        if (values.size() == 1) {
            return Component.literal(values.get(0));
        }
        return Component.translatable("editor.drm_spawn_control.inspector.selection.count",
            values.size());
    }

    private static Component booleanLabel(boolean value) {
        return Component.translatable(value
            ? "editor.drm_spawn_control.inspector.boolean.on"
            : "editor.drm_spawn_control.inspector.boolean.off");
    }

    private static String normalizedPlacement(String value) {
        // " cave " becomes CAVE, while "lava" or null becomes SURFACE.
        String clean = value == null ? "SURFACE" : value.trim().toUpperCase(Locale.ROOT);
        return PLACEMENTS.contains(clean) ? clean : "SURFACE";
    }

    /**
     * Catching RuntimeException covers text that does not parse, including overflow: "2147483648"
     * returns the fallback.
     */
    private static int integer(EditBox field, int fallback) {
        try {
            return Integer.parseInt(field.getValue().trim());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Trimmed first; "3." gives 3.0, while "" or "." gives the fallback.
     */
    private static double decimal(EditBox field, double fallback) {
        try {
            return Double.parseDouble(field.getValue().trim());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static List<String> cleanValues(List<String> values) {
        if (values == null) {
            return new ArrayList<>();
        }
        // toList yields an unmodifiable list; the getters and commit copy it before use.
        return values.stream().filter(value -> value != null && !value.isBlank()).distinct().toList();
    }

    /**
     * height and offset are recomputed by measureRows, and y and visible by layout; labelKey,
     * section and control never change.
     */
    private static final class Row {
        private final String labelKey;
        private final boolean section;
        private final Control control;
        private int height;
        private int offset;
        private int y;
        private boolean visible;

        private Row(String labelKey, boolean section, Control control, int height) {
            this.labelKey = labelKey;
            this.section = section;
            this.control = control;
            this.height = height;
        }
    }

    /**
     * fieldFrame is true only for rows created by field(); buttons and switches pass false.
     */
    private record Control(AbstractWidget widget, boolean fieldFrame) {
    }
}
