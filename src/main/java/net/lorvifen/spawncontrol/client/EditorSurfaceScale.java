/*
 * Computes the scale that fits a 960x540 editor into the given size, never enlarging it, and snaps
 * the result to whole window pixels when possible.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.Minecraft;

final class EditorSurfaceScale {
    static final int WIDTH = 960;
    static final int HEIGHT = 540;

    static double of(int width, int height) {
        double gui = Minecraft.getInstance() == null
            ? 1
            : Minecraft.getInstance().getWindow().getGuiScale();
        double fit = Math.min(1, Math.min(
            Math.max(1, width) / (double) WIDTH,
            Math.max(1, height) / (double) HEIGHT
        ));
        // For example, with fit 0.625 and GUI scale 2, pixels is 1 and the result is 0.5; at GUI
        // scale 1, pixels is 0 and the raw fit is returned.
        int pixels = (int) Math.floor(fit * Math.max(1, gui) + 0.000001);
        return fit >= 1 ? 1 : pixels >= 1 ? pixels / Math.max(1, gui) : fit;
    }

    private EditorSurfaceScale() {
    }
}
