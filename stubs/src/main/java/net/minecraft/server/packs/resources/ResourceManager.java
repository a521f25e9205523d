// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (plain, for building and running the mod here).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
