// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (plain, for building and running the mod here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier atlas, Identifier name) {
}
