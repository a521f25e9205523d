/*
 * Lets the user pick a profile list filter state, a sort key and a sort direction in a modal panel
 * drawn over the parent screen. Each choice is held in the state, sort and ascending fields and
 * mirrored on a group of checkbox buttons, with one button per enum constant, so each group acts
 * as a radio group. Nothing reaches the caller until Apply, which hands a Settings record to
 * onApply and returns to the parent. Clear only resets the selection in place, while Cancel or key
 * code 41 return to the parent and discard the selection.
 */
package net.lorvifen.spawncontrol.client;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
final class ProfileFilterSortScreen extends DrmEditorScreen {
    /**
     * Immutable bundle of the three choices handed to onApply.
     */
    record Settings(ProfileListFilter.State state, ProfileListFilter.Sort sort, boolean ascending) {}

    private final SpawnControlScreen parent;
    private final Consumer<Settings> onApply;
    /**
     * Maps each constant to its checkbox so that choosing one can uncheck the rest of its group.
     */
    private final Map<ProfileListFilter.State, DrmCheckboxButton> stateButtons = new EnumMap<>(ProfileListFilter.State.class);
    private final Map<ProfileListFilter.Sort, DrmCheckboxButton> sortButtons = new EnumMap<>(ProfileListFilter.Sort.class);
    private ProfileListFilter.State state;
    private ProfileListFilter.Sort sort;
    private boolean ascending;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private DrmCheckboxButton ascendingButton;
    private DrmCheckboxButton descendingButton;

    ProfileFilterSortScreen(SpawnControlScreen parent, ProfileListFilter.State state, ProfileListFilter.Sort sort,
            boolean ascending, Consumer<Settings> onApply) {
        super(Component.translatable("editor.drm_spawn_control.profile.filter_sort.title"));
        this.parent = parent;
        // Null arguments fall back to ALL and PRIORITY, the same values Clear restores.
        this.state = state == null ? ProfileListFilter.State.ALL : state;
        this.sort = sort == null ? ProfileListFilter.Sort.PRIORITY : sort;
        this.ascending = ascending;
        this.onApply = onApply;
    }

    @Override
    protected void init() {
        panelW = Math.min(640, Math.max(420, width - 80));
        // Height is the screen height less 100, kept between 250 and 270.
        panelH = Math.min(270, Math.max(250, height - 100));
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        int innerX = panelX + 20;
        int innerW = panelW - 40;
        int gap = 6;
        // Splits the inner width into four columns with three 6 pixel gaps; a 420 panel gives
        // innerW 380 and columns of (380 - 18) / 4 = 90.
        int stateW = (innerW - gap * 3) / 4;
        int y = panelY + 78;
        ProfileListFilter.State[] states = ProfileListFilter.State.values();
        for (int index = 0; index < states.length; index++) {
            ProfileListFilter.State value = states[index];
            DrmCheckboxButton button = addRenderableWidget(new DrmCheckboxButton(
                    innerX + index * (stateW + gap), y, stateW, 22,
                    Component.translatable(value.translationKey()), value == state, ignored -> chooseState(value)));
            stateButtons.put(value, button);
        }

        // Three columns with two gaps; an inner width of 380 gives (380 - 12) / 3 = 122 each.
        int sortW = (innerW - gap * 2) / 3;
        y += 52;
        ProfileListFilter.Sort[] sorts = ProfileListFilter.Sort.values();
        for (int index = 0; index < sorts.length; index++) {
            ProfileListFilter.Sort value = sorts[index];
            DrmCheckboxButton button = addRenderableWidget(new DrmCheckboxButton(
                    innerX + index * (sortW + gap), y, sortW, 22,
                    Component.translatable(sortKey(value)), value == sort, ignored -> chooseSort(value)));
            sortButtons.put(value, button);
        }

        // Two halves with one gap; an inner width of 380 gives (380 - 6) / 2 = 187 each.
        int directionW = (innerW - gap) / 2;
        y += 44;
        ascendingButton = addRenderableWidget(new DrmCheckboxButton(
                innerX, y, directionW, 22, Component.translatable("editor.drm_spawn_control.profile.sort.ascending"),
                ascending, ignored -> chooseDirection(true)));
        descendingButton = addRenderableWidget(new DrmCheckboxButton(
                innerX + directionW + gap, y, directionW, 22, Component.translatable("editor.drm_spawn_control.profile.sort.descending"),
                !ascending, ignored -> chooseDirection(false)));

        // The footer row sits 34 pixels above the panel bottom and is right-aligned as Clear,
        // Apply, Cancel, with 8 pixel gaps and a 20 pixel right margin.
        int footerY = panelY + panelH - 34;
        addRenderableWidget(new DrmButton(panelX + panelW - 288, footerY, 82, 20,
                Component.translatable("editor.drm_spawn_control.filter.clear"), ignored -> reset(), false));
        addRenderableWidget(new DrmButton(panelX + panelW - 198, footerY, 82, 20,
                Component.translatable("editor.drm_spawn_control.filter.apply"), ignored -> apply(), false));
        addRenderableWidget(new DrmButton(panelX + panelW - 108, footerY, 88, 20,
                Component.translatable("editor.drm_spawn_control.cancel"), ignored -> onClose(), false));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The parent is drawn directly as the background with an off-screen pointer, then dimmed
        // by a full-screen fill.
        parent.extractRenderState(graphics, -10000, -10000, partialTick);
        graphics.fill(0, 0, width, height, 0xB8090C11);
        graphics.nextStratum();
        graphics.pose().pushMatrix();
        PortGui.translate(graphics, 0.0, 0.0, 400.0);
        try {
            // The section labels at offsets 62, 114 and 158 sit 16 pixels above the state, sort
            // and direction rows laid out in init.
            SpawnControlUiSkin.drawMainPanel(graphics, panelX, panelY, panelW, panelH);
            graphics.text(font, title, panelX + 20, panelY + 17, 0xFFA7FF70, false);
            graphics.text(font, Component.translatable("editor.drm_spawn_control.profile.filter_sort.context"),
                    panelX + 20, panelY + 35, 0xFFAEB7C5, false);
            graphics.text(font, Component.translatable("editor.drm_spawn_control.profile.filter_sort.status"),
                    panelX + 20, panelY + 62, 0xFF8DB7FF, false);
            graphics.text(font, Component.translatable("editor.drm_spawn_control.profile.filter_sort.sort"),
                    panelX + 20, panelY + 114, 0xFF8DB7FF, false);
            graphics.text(font, Component.translatable("editor.drm_spawn_control.profile.filter_sort.direction"),
                    panelX + 20, panelY + 158, 0xFF8DB7FF, false);
            // A new stratum makes the widgets drawn by the base class appear above the panel and
            // its labels.
            graphics.nextStratum();
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        } finally {
            graphics.pose().popMatrix();
        }
    }

    private void chooseState(ProfileListFilter.State value) {
        this.state = value;
        // Leaves only the chosen button checked, keeping the buttons in step with the field.
        stateButtons.forEach((candidate, button) -> button.setChecked(candidate == value));
    }

    private void chooseSort(ProfileListFilter.Sort value) {
        this.sort = value;
        sortButtons.forEach((candidate, button) -> button.setChecked(candidate == value));
    }

    private void chooseDirection(boolean value) {
        this.ascending = value;
        // The two direction buttons are always set opposite to each other, matching the ascending
        // field.
        ascendingButton.setChecked(value);
        descendingButton.setChecked(!value);
    }

    private void reset() {
        chooseState(ProfileListFilter.State.ALL);
        chooseSort(ProfileListFilter.Sort.PRIORITY);
        // Clear picks descending, so the reset selection is ALL, PRIORITY, descending; the caller
        // sees none of it until Apply.
        chooseDirection(false);
    }

    private void apply() {
        onApply.accept(new Settings(state, sort, ascending));
        // onApply runs before the screen returns to the parent.
        onClose();
    }

    private static String sortKey(ProfileListFilter.Sort sort) {
        return switch (sort) {
            case PRIORITY -> "editor.drm_spawn_control.profile.sort.priority_full";
            case NAME -> "editor.drm_spawn_control.profile.sort.name";
            case TARGET -> "editor.drm_spawn_control.profile.sort.target";
        };
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key code 41 closes without applying and reports the key as handled.
        if (keyCode == 41) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Returns to the parent without calling onApply, so any unapplied choices are dropped.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override public boolean isPauseScreen() { return false; }
}
