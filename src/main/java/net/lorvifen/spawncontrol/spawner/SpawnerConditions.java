/*
 * Builds and normalizes JSON condition groups with the keys enabled, conditionMode and conditions.
 * normalizeCopy delegates to the dialogue condition group class through SpawnerDrm when it is
 * available. Otherwise it copies the input and rewrites the alternative keys "mode" and "list"
 * into the current ones.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class SpawnerConditions {
	private static final String TYPE = "net.lorvifen.gameeditor.dialogue.DialogueConditionGroup";

	private SpawnerConditions() {
	}

	/**
	 * A fresh group is disabled, while a group lacking the enabled key reads as enabled through
	 * enabled().
	 */
	public static JsonObject defaults() {
		JsonObject group = new JsonObject();
		group.addProperty("enabled", false);
		group.addProperty("conditionMode", "and");
		group.add("conditions", new JsonArray());
		return group;
	}

	public static JsonObject normalizeCopy(JsonObject source) {
		if (SpawnerDrm.available()) {
			return (JsonObject) SpawnerDrm.invoke(TYPE, null, "normalizeCopy",
					new Class<?>[]{JsonObject.class}, source);
		}
		// Works on a deep copy, so the source is not changed: {"mode":"OR"} becomes enabled true,
		// conditionMode "or" and an empty conditions array.
		JsonObject group = source == null ? new JsonObject() : source.deepCopy();
		group.addProperty("enabled", enabled(source));
		// conditionMode takes precedence over mode, and any value other than "or", in any letter
		// case, becomes "and".
		String mode = SpawnerJson.string(source, "conditionMode", SpawnerJson.string(source, "mode", "and"));
		group.addProperty("conditionMode", mode.equalsIgnoreCase("or") ? "or" : "and");
		group.add("conditions", conditions(source).deepCopy());
		group.remove("mode");
		group.remove("list");
		return group;
	}

	public static boolean enabled(JsonObject group) {
		return SpawnerJson.bool(group, "enabled", true);
	}

	public static JsonArray conditions(JsonObject group) {
		if (group != null) {
			// conditions is preferred over list, and a key holding a non-array is skipped; the
			// group's own array is returned, not a copy, which is why normalizeCopy deep-copies
			// it.
			for (String key : new String[]{"conditions", "list"}) {
				if (group.has(key) && group.get(key).isJsonArray()) return group.getAsJsonArray(key);
			}
		}
		return new JsonArray();
	}
}
