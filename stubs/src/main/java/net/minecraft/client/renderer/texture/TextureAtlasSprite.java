// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (plain, for building and running the mod here).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
