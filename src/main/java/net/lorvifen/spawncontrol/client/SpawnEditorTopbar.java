/*
 * Reads a named public static int from an editor layout class by reflection when DrmCompat reports
 * it loaded, otherwise returning the given fallback.
 */
package net.lorvifen.spawncontrol.client;

import net.lorvifen.spawncontrol.compat.drm.DrmCompat;

final class SpawnEditorTopbar {
    private SpawnEditorTopbar() {
    }

    static int slot(String name, int fallback) {
        if (DrmCompat.isLoaded()) {
            try {
                return Class.forName("net.lorvifen.gameeditor.client.EditorTopbarLayout")
                        .getField(name)
                        .getInt(null);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // A missing class or field, or a linkage failure, also yields the fallback.
                return fallback;
            }
        }
        return fallback;
    }

    static int actionX() {
        return slot("ACTION_X", 228);
    }
}
