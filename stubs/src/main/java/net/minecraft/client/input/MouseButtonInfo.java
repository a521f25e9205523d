// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonInfo (plain: SDL buttons 1 left, 2 middle, 3 right).
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
