// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet (plain, for building and running the mod here).
package net.minecraft.server.permissions;

public interface PermissionSet {
    PermissionSet ALL = ofLevel(4);
    PermissionSet NONE = ofLevel(0);

    int level();

    default boolean hasPermission(Permission permission) {
        return level() >= permission.level();
    }

    static PermissionSet ofLevel(int level) {
        return () -> level;
    }
}
