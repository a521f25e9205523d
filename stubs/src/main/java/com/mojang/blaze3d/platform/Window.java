// Stand-in for Mojang's com.mojang.blaze3d.platform.Window (plain: a fixed size and GUI scale, no real window).
package com.mojang.blaze3d.platform;

public class Window {
    private final int screenWidth, screenHeight, guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = Math.max(1, guiScale);
    }

    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return screenWidth / guiScale; }
    public int getGuiScaledHeight() { return screenHeight / guiScale; }
}
