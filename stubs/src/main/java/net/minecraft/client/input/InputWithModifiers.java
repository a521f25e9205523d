// Stand-in for Minecraft's net.minecraft.client.input.InputWithModifiers (plain, for building and running the mod here).
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();

    default boolean hasShiftDown() { return (modifiers() & 3) != 0; }
}
