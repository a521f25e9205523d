package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.screens.Screen;

/** Screen opened on top of another screen; {@link #base} follows the chain down to the first non-flyout screen. */
interface SpawnFlyoutOwner {
    Screen flyoutParent();

    static Screen base(Screen screen) {
        // A null parent ends the loop, but a cycle of flyout parents never terminates.
        while (screen instanceof SpawnFlyoutOwner owner) {
            screen = owner.flyoutParent();
        }
        return screen;
    }
}
