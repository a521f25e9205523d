/*
 * Modal picker, drawn over the preset load screen, for how a preset load handles conflicts. init
 * lays out one full-width button per conflict mode, marking the current choice, plus a Cancel
 * button. Rendering draws the parent, a backdrop, the panel and its text, then the buttons on a
 * higher stratum. Picking a mode hands it to the callback and returns to the parent; Cancel or key
 * code 41 returns without calling the callback.
 */
package net.lorvifen.spawncontrol.client;

import java.util.Locale;
import java.util.function.Consumer;

import net.lorvifen.spawncontrol.persistence.SpawnPresetStore;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
final class PresetConflictScreen extends DrmEditorScreen implements SpawnFlyoutOwner {
    private final PresetLoadScreen parent;
    private final SpawnPresetStore.ConflictMode selected;
    private final Consumer<SpawnPresetStore.ConflictMode> onSelect;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    PresetConflictScreen(PresetLoadScreen parent, SpawnPresetStore.ConflictMode selected,
            Consumer<SpawnPresetStore.ConflictMode> onSelect) {
        super(Component.translatable("editor.drm_spawn_control.preset.conflict.title"));
        this.parent = parent;
        this.selected = selected;
        this.onSelect = onSelect;
    }

    @Override
    public Screen flyoutParent() {
        return parent;
    }

    @Override
    protected void init() {
        // Width is the screen width minus 80, kept between 380 and 560.
        panelW = Math.min(560, Math.max(380, width - 80));
        panelH = 190;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        int y = panelY + 54;
        for (SpawnPresetStore.ConflictMode mode : SpawnPresetStore.ConflictMode.values()) {
            // Locale.ROOT keeps the lowercasing of the enum name independent of the user's locale,
            // so the generated key is the same in every language.
            String key = "editor.drm_spawn_control.preset.conflict." + mode.name().toLowerCase(Locale.ROOT);
            // Labels are resolved to plain strings when init runs, with "> " marking the mode
            // passed in as selected.
            String prefix = mode == selected ? "> " : "";
            addRenderableWidget(new DrmButton(panelX + 20, y, panelW - 40, 24,
                Component.literal(prefix + Component.translatable(key).getString()),
                button -> choose(mode), false));
            // Buttons are 24 pixels high on a 29-pixel pitch starting at panelY+54, so a third
            // mode spans panelY+112 to panelY+136, above Cancel at panelY+162.
            y += 29;
        }
        addRenderableWidget(new DrmButton(panelX + panelW - 104, panelY + panelH - 28, 84, 20,
            Component.translatable("editor.drm_spawn_control.cancel"), button -> onClose(), false));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Passing the mouse far off-screen keeps the parent behind the panel from showing any
        // hover state.
        SpawnFlyoutOwner.base(parent).extractRenderState(graphics, -10_000, -10_000, partialTick);
        SpawnFlyoutUi.backdrop(graphics, width, height);
        graphics.nextStratum();
        graphics.pose().pushMatrix();
        PortGui.translate(graphics, 0.0, 0.0, SpawnFlyoutUi.LAYER_Z);
        try {
            SpawnFlyoutUi.panel(graphics, panelX, panelY, panelW, panelH);
            graphics.text(font, title, panelX + 20, panelY + 17, 0xFFA7FF70, false);
            graphics.text(font, Component.translatable("editor.drm_spawn_control.preset.conflict.context"),
                panelX + 20, panelY + 34, 0xFFAEB7C5, false);
            graphics.nextStratum();
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        } finally {
            graphics.pose().popMatrix();
        }
    }

    private void choose(SpawnPresetStore.ConflictMode mode) {
        // The callback runs while this screen is still current, and only afterwards is the parent
        // reinstated.
        onSelect.accept(mode);
        Minecraft.getInstance().gui.setScreen(parent);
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
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
