package net.lorvifen.spawncontrol.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Base editor screen that draws no default background. */
abstract class DrmEditorScreen extends class_437 {
    protected DrmEditorScreen(class_2561 title) {
        super(title);
    }

    /**
     * Final, so no subclass can bring the inherited drawing back through this method.
     */
    @Override
    public final void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // Background drawing is left to the subclasses.
    }
}
