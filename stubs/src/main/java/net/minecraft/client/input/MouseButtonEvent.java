// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent (plain, for building and running the mod here).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int button() { return buttonInfo.button(); }

    public int modifiers() { return buttonInfo.modifiers(); }
}
