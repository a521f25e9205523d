// Stand-in for Minecraft's net.minecraft.server.packs.PackType (plain, for building and running the mod here).
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA
}
