/*
 * Two spawn policies, keeping or blocking native spawns, with lenient text parsing.
 */
package net.lorvifen.spawncontrol.api;

public enum NativeSpawnPolicy {
    KEEP_NATIVE,
    BLOCK_NATIVE;

    public static NativeSpawnPolicy parse(String value) {
        // Matching ignores case; null or any other text falls back to KEEP_NATIVE.
        return BLOCK_NATIVE.name().equalsIgnoreCase(value) ? BLOCK_NATIVE : KEEP_NATIVE;
    }
}
