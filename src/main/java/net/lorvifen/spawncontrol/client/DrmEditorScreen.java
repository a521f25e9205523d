package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Base editor screen that draws no default background. */
abstract class DrmEditorScreen extends PortScreen {
    protected DrmEditorScreen(Component title) {
        super(title);
    }

    /**
     * Final, so no subclass can bring the inherited drawing back through this method.
     */
    @Override
    public final void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Background drawing is left to the subclasses.
    }
}
