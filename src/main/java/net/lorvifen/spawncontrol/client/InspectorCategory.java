/*
 * Lists the inspector categories, each carrying a lowercase key string.
 */
package net.lorvifen.spawncontrol.client;

/** Inspector categories. */
enum InspectorCategory {
    SPAWN("spawn"),
    WORLD("world"),
    EQUIPMENT("equipment"),
    SQUAD("squad"),
    ADVANCED("advanced");

    final String key;

    InspectorCategory(String key) { this.key = key; }
}
