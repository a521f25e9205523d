// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent (plain, for building and running the mod here).
package net.minecraft.client.input;

public record KeyEvent(int key, int keycode, int modifiers) implements InputWithModifiers {
}
