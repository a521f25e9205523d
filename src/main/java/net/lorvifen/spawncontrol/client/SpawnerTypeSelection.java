/*
 * Sets a choice field after checking the value against that field's options. When modelKind or
 * source changes, it overwrites the fields that depend on it with defaults.
 */
package net.lorvifen.spawncontrol.client;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import net.lorvifen.spawncontrol.spawner.SpawnerDefinition;

/** Changing a kind resets the fields that depend on it. */
final class SpawnerTypeSelection {
    static boolean apply(Map<String, String> values, String key, String value) {
        if (!Arrays.asList(SpawnerDefinition.field(key).options()).contains(value)) throw new IllegalArgumentException(key);
        // Returns false on no change so dependent fields keep their edits.
        if (Objects.equals(values.get(key), value)) return false;
        values.put(key, value);
        if (key.equals("modelKind")) {
            // Each model kind gets its own default model id, and model data and properties reset
            // to empty JSON objects.
            values.put("model", value.equals("entity")
                    ? "minecraft:pig"
                    : value.equals("item") ? "minecraft:stone" : "minecraft:spawner");
            values.put("modelData", "{}");
            values.put("modelProperties", "{}");
        } else if (key.equals("source")) {
            // Only the entity source gets a default target; other sources get an empty one.
            values.put("target", value.equals("entity") ? "minecraft:zombie" : "");
        }
        return true;
    }
}
