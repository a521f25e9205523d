// Stand-in for Minecraft's net.minecraft.server.permissions.Permission (plain, for building and running the mod here).
package net.minecraft.server.permissions;

public record Permission(int level) {
}
