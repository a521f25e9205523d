/*
 * Asks whether Save As should store a set preset or a target preset. Each option button calls
 * parent.openSaveAsMode with SET or TARGET and does not close this screen itself. When
 * targetAvailable is false, the target button is disabled and a warning line is drawn below it.
 * Cancel, onClose and key code 41 go back to the parent. Unlike the value picker, this screen lays
 * out and draws in unscaled window coordinates.
 */
package net.lorvifen.spawncontrol.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lets the user choose whether Save As stores a set preset or a target preset. */
@Environment(EnvType.CLIENT) final class SaveAsScopeScreen extends DrmEditorScreen implements SpawnFlyoutOwner {
    private final SpawnControlScreen parent;
    /**
     * Fixed at construction, so every init call, including re-init on resize, disables the target
     * option the same way.
     */
    private final boolean targetAvailable;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    SaveAsScopeScreen(SpawnControlScreen parent, boolean targetAvailable) {
        super(Component.translatable("editor.drm_spawn_control.preset.scope.title"));
        this.parent = parent;
        this.targetAvailable = targetAvailable;
    }

    @Override public Screen flyoutParent() { return parent; }

    @Override protected void init() {
        // The panel width is clamped between 380 and 560. For example, a width of 500 gives 420,
        // and 1000 gives 560; the height is always 190.
        panelW = Math.min(560, Math.max(380, width - 80));
        panelH = 190;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        DrmButton setButton = addRenderableWidget(new DrmButton(panelX + 20, panelY + 70, panelW - 40, 24,
                Component.translatable("editor.drm_spawn_control.preset.scope.set"),
                button -> parent.openSaveAsMode(PresetSaveAsScreen.Mode.SET), false));
        setButton.setTooltip(Tooltip.create(Component.translatable(
                "editor.drm_spawn_control.preset.scope.set.help")));
        // The button sits 31 pixels below the set button, which leaves a 7-pixel gap between the
        // two 24-high buttons.
        DrmButton targetButton = addRenderableWidget(new DrmButton(panelX + 20, panelY + 101, panelW - 40, 24,
                Component.translatable("editor.drm_spawn_control.preset.scope.target"),
                button -> parent.openSaveAsMode(PresetSaveAsScreen.Mode.TARGET), false));
        // An inactive widget ignores clicks, so TARGET can only be chosen when it is available.
        targetButton.active = targetAvailable;
        targetButton.setTooltip(Tooltip.create(Component.translatable(
                "editor.drm_spawn_control.preset.scope.target.help")));
        addRenderableWidget(new DrmButton(panelX + panelW - 104, panelY + panelH - 30, 84, 20,
                Component.translatable("editor.drm_spawn_control.cancel"), button -> onClose(), false));
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics,
            int mouseX, int mouseY, float partialTick) {
        // The parent is drawn with the mouse far off-screen, so none of its controls appear
        // hovered beneath the panel.
        SpawnFlyoutOwner.base(parent).extractRenderState(graphics, -10000, -10000, partialTick);
        SpawnFlyoutUi.backdrop(graphics, width, height);
        graphics.nextStratum();
        graphics.pose().pushMatrix();
        PortGui.translate(graphics, 0.0, 0.0, SpawnFlyoutUi.LAYER_Z);
        try {
            SpawnFlyoutUi.panel(graphics, panelX, panelY, panelW, panelH);
            graphics.text(font, title, panelX + 20, panelY + 17, 0xffa7ff70, false);
            graphics.text(font, Component.translatable("editor.drm_spawn_control.preset.scope.context"),
                    panelX + 20, panelY + 38, 0xffaeb7c5, false);
            if (!targetAvailable) {
                // Drawn at panelY + 132, just under the target button, which ends at panelY + 125.
                graphics.text(font, Component.translatable("editor.drm_spawn_control.preset.scope.target.unavailable"),
                        panelX + 20, panelY + 132, 0xffffc45b, false);
            }
            // A later stratum keeps the buttons above the panel text.
            graphics.nextStratum();
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        } finally {
            // Popping in finally keeps the pose stack balanced if drawing throws.
            graphics.pose().popMatrix();
        }
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key code 41 closes the screen, as Cancel does.
        if (keyCode == 41) { onClose(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public void onClose() { Minecraft.getInstance().gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
