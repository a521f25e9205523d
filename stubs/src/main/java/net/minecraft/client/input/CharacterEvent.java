// Stand-in for Minecraft's net.minecraft.client.input.CharacterEvent (plain, for building and running the mod here).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    public String codepointAsString() { return Character.toString(codepoint); }
}
