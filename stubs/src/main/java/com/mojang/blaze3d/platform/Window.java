// Stand-in for Mojang's com.mojang.blaze3d.platform.Window (plain: a size and GUI scale, no real window).
package com.mojang.blaze3d.platform;

public class Window {
    private int screenWidth, screenHeight;
    private final int guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = Math.max(1, guiScale);
    }

    public void setSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public int getGuiScale() { return guiScale; }
    /**
     * Integer division rounds down, so a width of 1921 at scale 2 gives 960; Minecraft rounds the
     * scaled size up, to 961.
     */
    public int getGuiScaledWidth() { return screenWidth / guiScale; }
    public int getGuiScaledHeight() { return screenHeight / guiScale; }
}
