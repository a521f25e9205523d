/*
 * Shows a modal panel over the spawn control screen that asks for confirmation before a new set is
 * created. init sizes and centres the panel and places Create and Cancel buttons along its bottom.
 * extractRenderState draws the parent underneath, then the panel and its text, then the buttons on
 * a higher stratum. Create returns to the parent and then runs the supplied action; Cancel and key
 * code 41 return to the parent without running it.
 */
package net.lorvifen.spawncontrol.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
final class NewSetScreen extends DrmEditorScreen implements SpawnFlyoutOwner {
    private final SpawnControlScreen parent;
    private final Runnable create;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    NewSetScreen(SpawnControlScreen parent, Runnable create) {
        super(Component.translatable("editor.drm_spawn_control.new_set.title"));
        this.parent = parent;
        this.create = create;
    }

    @Override
    public Screen flyoutParent() {
        return parent;
    }

    @Override
    protected void init() {
        // Width is the screen width minus 80, kept between 320 and 480; a 300-wide screen gives
        // 320 and a panelX of -10, so the panel overhangs both edges.
        panelW = Math.min(480, Math.max(320, width - 80));
        panelH = 160;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        // Both buttons sit 36 pixels above the panel bottom and are right-aligned, with an 8-pixel
        // gap between them and a 20-pixel margin.
        int y = panelY + panelH - 36;
        addRenderableWidget(new DrmButton(panelX + panelW - 196, y, 88, 20,
            Component.translatable("editor.drm_spawn_control.new_set.create"), button -> confirm(), false));
        addRenderableWidget(new DrmButton(panelX + panelW - 100, y, 80, 20,
            Component.translatable("editor.drm_spawn_control.cancel"), button -> onClose(), false));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Passing the mouse far off-screen keeps the parent's widgets from showing a hover state
        // behind the dialog.
        SpawnFlyoutOwner.base(parent).extractRenderState(graphics, -10_000, -10_000, partialTick);
        SpawnFlyoutUi.backdrop(graphics, width, height);
        graphics.nextStratum();
        // The finally block pops this push even if drawing throws, which keeps the pose stack
        // balanced.
        graphics.pose().pushMatrix();
        PortGui.translate(graphics, 0.0, 0.0, SpawnFlyoutUi.LAYER_Z);
        try {
            SpawnFlyoutUi.panel(graphics, panelX, panelY, panelW, panelH);
            graphics.text(font, title, panelX + 20, panelY + 18, 0xFFA7FF70, false);
            graphics.textWithWordWrap(font, Component.translatable("editor.drm_spawn_control.new_set.warning"),
                panelX + 20, panelY + 48, panelW - 40, 0xFFFFC45B);
            // A fresh stratum puts the buttons that super draws above the panel background and
            // text.
            graphics.nextStratum();
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        } finally {
            graphics.pose().popMatrix();
        }
    }

    private void confirm() {
        // The parent is reinstated first, so a screen opened by the action replaces the parent
        // instead of being replaced by it.
        Minecraft.getInstance().gui.setScreen(parent);
        create.run();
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
