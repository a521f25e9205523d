/*
 * Builds paged JSON lists of particle-type or sound-event ids, up to 64 rows a page, with total
 * and offset. With no query and no namespace it lists distinct namespaces as group rows; otherwise
 * full ids filtered by namespace and query words. Sorted id lists are cached per kind until
 * clear() is called.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;

public final class SpawnerFxCatalog {
	private static final Map<String, List<String>> CACHE = new HashMap<>();
	private SpawnerFxCatalog() {
	}

	public static void clear() {
		CACHE.clear();
	}

	public static JsonObject page(String kind, String query, String namespace, int offset) {
		// Any kind other than "particle" lists sounds, and each distinct kind string gets its own
		// cache entry.
		var ids = CACHE.computeIfAbsent(kind, k -> (k.equals("particle") ? BuiltInRegistries.PARTICLE_TYPE.keySet() : BuiltInRegistries.SOUND_EVENT.keySet()).stream().map(Object::toString).sorted().toList());
		var q = query.trim().toLowerCase(Locale.ROOT);
		var groups = namespace.isBlank() && q.isBlank();
        // Group mode keeps the text before ':', e.g. "minecraft:ambient.cave" gives "minecraft";
        // the namespace filter is a case-sensitive prefix.
        List<String> list = groups ? ids.stream().map(id -> id.substring(0, id.indexOf(':'))).distinct().toList() : ids.stream().filter(id -> namespace.isBlank() || id.startsWith(namespace + ":")).filter(id -> matches(id, q)).toList();
		var rows = new JsonArray();
		// An offset at or past the end gives an empty rows array, while total still counts every
		// match.
		for(var i = offset; i < Math.min(list.size(), offset + 64); i++) {
			var row = new JsonObject();
			row.addProperty("id", list.get(i));
			row.addProperty("label", list.get(i));
			row.addProperty("group", groups);
			rows.add(row);
		}
		var result = new JsonObject();
		result.add("rows", rows);
		result.addProperty("total", list.size());
		result.addProperty("offset", offset);
		return result;
	}

    static boolean matches(String id, String query) {
        // Every whitespace-separated word must match: "@ns" needs the id to start with "ns:", any
        // other word must appear in the lowercased id; "@minecraft cave" matches
        // "minecraft:ambient.cave".
        for (var word : query.split("\\s+")) {
            if (word.isBlank()) continue;
            if (word.startsWith("@")) {
                if (!id.startsWith(word.substring(1) + ":")) return false;
            } else if (!id.toLowerCase(Locale.ROOT).contains(word)) return false;
        }
        return true;
    }
}
