/*
 * Screen that sends diagnostic actions for one profile through the parent screen and shows the
 * reply as wrapped, scrollable text. A request shows a waiting key until the reply comes back
 * through setResult, which also resets scroll and any pending spawn confirmation. The spawn test
 * needs two clicks: the first only shows a warning and changes the button label, the second sends
 * the request.
 */
package net.lorvifen.spawncontrol.client;

import java.util.List;

import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

@Environment(EnvType.CLIENT)
final class DiagnosticsScreen extends SpawnDetailScreen {

    private final SpawnControlScreen parent;
    private final String profileId;
    private final String profileName;
    private final boolean spawnAllowed;
    private boolean confirmSpawn;
    private boolean success = true;
    private String result = "";
    private DrmButton spawnButton;

    DiagnosticsScreen(SpawnControlScreen parent, SpawnProfile profile) {
        super(parent, parent, "diagnostics.title");
        this.parent = parent;
        this.profileId = profile.id;
        this.profileName = profile.displayName;
        // Read once; disabledReason must not be null. When false, the spawn button is inactive.
        this.spawnAllowed = profile.enabled && profile.disabledReason.isBlank();
    }

    @Override
    protected void build() {
        listX = 20; listY = 72; listW = 600; listH = 232; rowHeight = font.lineHeight + 2;
        int x = 20;
        DrmButton check = button(x, 324, font.width(tr("diagnostics.explain")) + 24, "diagnostics.explain", () -> run("explain"));
        x += check.getWidth() + 8;
        String spawnKey = "diagnostics.spawn";
        // Sized for the longer of its two labels, so the button keeps its width when the label
        // switches.
        int spawnWidth = Math.max(font.width(tr(spawnKey)), font.width(tr("diagnostics.spawn.confirm_button"))) + 24;
        spawnButton = button(x, 324, spawnWidth, spawnKey, this::testSpawn);
        // Keeps the confirm label if the buttons are built again while a confirmation is pending.
        if (confirmSpawn) spawnButton.setMessage(tr("diagnostics.spawn.confirm_button"));
        spawnButton.active = spawnAllowed;
        spawnButton.setTooltip(Tooltip.create(tr("diagnostics.spawn.tooltip")));
        x += spawnWidth + 8;
        button(x, 324, font.width(tr("diagnostics.clear")) + 24, "diagnostics.clear", () -> run("clear-generated"));
        int closeWidth = font.width(tr("close")) + 24;
        button(620 - closeWidth, 324, closeWidth, "close", this::onClose);
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        LabelFlow.row(graphics, font, tr("diagnostics.context", profileName, profileId), 20, 34, 600, 20, -5326907, mouseX, mouseY);
        SpawnControlUiSkin.drawDivider(graphics, 20, 56, 600, -11181710);
        SpawnControlUiSkin.drawDivider(graphics, 20, 314, 600, -11181710);
        // result holds either a translation key starting with "editor." or literal text from the
        // reply.
        Component message = result.isBlank() ? tr("diagnostics.help") : localize(result);
        List<FormattedCharSequence> lines = font.split(message, listW - 18);
        configureList(lines.size());
        clipList(graphics);
        try {
            for (int row = 0; row < listH / rowHeight && scroll + row < lines.size(); row++) {
                // Help text is grey; otherwise success picks the color, and because testSpawn sets
                // success false, the confirmation prompt uses the failure color.
                graphics.text(font, lines.get(scroll + row), listX + 4, listY + row * rowHeight, result.isBlank() ? -5326907 : (success ? -5767312 : -38037), false);
            }
        } finally {
            graphics.nextStratum();
            graphics.disableScissor();
        }
        scrollbar.extractRenderState(graphics, mouseX, mouseY);
    }

    void setResult(boolean success, String message) {
        // Any reply cancels a pending spawn confirmation and restores the button label.
        scroll = 0; this.success = success; result = message == null ? "" : message; confirmSpawn = false;
        if (spawnButton != null) spawnButton.setMessage(Component.translatable("editor.drm_spawn_control.diagnostics.spawn"));
    }

    private void run(String action) {
        // The waiting key shows in the success color until setResult replaces it.
        scroll = 0; result = "editor.drm_spawn_control.status.waiting"; success = true;
        parent.runDiagnostic(action);
    }

    private void testSpawn() {
        // The first click only arms the confirmation; nothing is sent yet.
        if (!confirmSpawn) {
            scroll = 0;
            confirmSpawn = true;
            success = false;
            result = "editor.drm_spawn_control.diagnostics.spawn.confirm";
            spawnButton.setMessage(Component.translatable(
                    "editor.drm_spawn_control.diagnostics.spawn.confirm_button"));
            return;
        }
        run("spawn-test");
    }

    private Component localize(String value) { return value.startsWith("editor.") ? Component.translatable(value) : Component.literal(value); }
}
