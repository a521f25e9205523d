/*
 * Shows a centred panel over the parent screen that asks the user to confirm deleting profiles.
 * The confirm button runs the supplied callback and then returns to the parent. Cancel, key code
 * 41 or closing return to the parent without running it. init lays out the panel and both buttons
 * from the current screen size. extractRenderState draws the parent first, then a backdrop, then
 * the panel and its widgets on a raised layer.
 */
package net.lorvifen.spawncontrol.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
final class ProfileDeleteConfirmScreen extends DrmEditorScreen implements SpawnFlyoutOwner {
    private final SpawnControlScreen parent;
    private final int count;
    private final Runnable onConfirm;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    ProfileDeleteConfirmScreen(SpawnControlScreen parent, int count, Runnable onConfirm) {
        super(Component.translatable("editor.drm_spawn_control.profile.delete.title"));
        this.parent = parent;
        // Clamped to at least 1, so a zero or negative count still shows the message as if for one
        // profile.
        this.count = Math.max(1, count);
        this.onConfirm = onConfirm;
    }

    @Override
    public Screen flyoutParent() {
        return parent;
    }

    @Override
    protected void init() {
        // Width is the screen width less 80, kept between 340 and 520; a 480-wide screen gives
        // 400, a 700-wide one gives 520, and a 300-wide one still gives 340.
        panelW = Math.min(520, Math.max(340, width - 80));
        panelH = 138;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        int footerY = panelY + panelH - 32;
        // Confirm spans from 202 to 112 pixels left of the panel's right edge and cancel from 104
        // to 20, leaving an 8 pixel gap and a 20 pixel right margin.
        addRenderableWidget(new DrmButton(panelX + panelW - 202, footerY, 90, 20,
                Component.translatable("editor.drm_spawn_control.profile.delete.confirm"), ignored -> confirm(), false));
        addRenderableWidget(new DrmButton(panelX + panelW - 104, footerY, 84, 20,
                Component.translatable("editor.drm_spawn_control.cancel"), ignored -> onClose(), false));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The parent is drawn first as the background, with pointer coordinates far outside the
        // screen.
        SpawnFlyoutOwner.base(parent).extractRenderState(graphics, -10000, -10000, partialTick);
        SpawnFlyoutUi.backdrop(graphics, width, height);
        graphics.nextStratum();
        graphics.pose().pushMatrix();
        PortGui.translate(graphics, 0.0, 0.0, SpawnFlyoutUi.LAYER_Z);
        // The finally block pops the matrix pushed above, so the pose stack stays balanced even if
        // drawing throws.
        try {
            SpawnFlyoutUi.panel(graphics, panelX, panelY, panelW, panelH);
            graphics.text(font, title, panelX + 18, panelY + 17, 0xFFFF6B6B, false);
            graphics.textWithWordWrap(font,
                    Component.translatable("editor.drm_spawn_control.profile.delete.context", count),
                    panelX + 18, panelY + 42, panelW - 36, 0xFFD8DDE8);
            // A new stratum lets the buttons drawn by the base class sit above the panel and its
            // text.
            graphics.nextStratum();
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        } finally {
            graphics.pose().popMatrix();
        }
    }

    private void confirm() {
        // The callback runs before the screen switches back, so the parent is shown only after the
        // callback has returned.
        onConfirm.run();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key code 41 closes without confirming and reports the key as handled; other keys go to
        // the base handling.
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

    @Override public boolean isPauseScreen() { return false; }
}
