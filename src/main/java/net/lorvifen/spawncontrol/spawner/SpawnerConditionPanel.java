/*
 * Answers questions about condition types and operators for spawner conditions. When
 * SpawnerDrm.available() is true it calls static methods on the dialogue condition panel class
 * through SpawnerDrm.invoke; otherwise it uses built-in fallbacks. typeValues drops two types from
 * the delegated list. needsScope is fixed to false, which also makes needsValueType false.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Set;

/** Condition metadata, taken from the dialogue condition panel when it is available. */
public final class SpawnerConditionPanel {
	private static final String TYPE = "net.lorvifen.gameeditor.dialogue.DialogueConditionPanel";

	private SpawnerConditionPanel() {
	}

	/**
	 * Fallback: null or blank becomes "tag" and anything else is trimmed; the delegated result is
	 * cast without a check.
	 */
	public static String normalizeType(String type) {
		return SpawnerDrm.available()
				? (String) SpawnerDrm.invoke(TYPE, null, "normalizeType",
						new Class<?>[]{String.class}, type)
				: type == null || type.isBlank() ? "tag" : type.trim();
	}

	public static String[] typeValues(boolean scene) {
		// Without the panel no types are offered.
		if (!SpawnerDrm.available()) return new String[0];
		String[] values = (String[]) SpawnerDrm.invoke(TYPE, null, "typeValues",
				new Class<?>[]{boolean.class}, scene);
		return Arrays.stream(values)
				.filter(type -> !type.equals("scoreboard") && !type.equals("cnpc_stored_data"))
				.toArray(String[]::new);
	}

	public static String[] opsFor(JsonObject condition) {
		return opsFor(SpawnerJson.string(condition, "type", "tag"));
	}

	public static String[] opsFor(String type) {
		if (SpawnerDrm.available()) {
			return (String[]) SpawnerDrm.invoke(TYPE, null, "opsFor",
					new Class<?>[]{String.class}, type);
		}
		// The fallback operators are the same for every type.
		return new String[]{"has", "not", "==", "!=", ">", ">=", "<", "<="};
	}

	public static boolean needsValue(String type, String operator) {
		return SpawnerDrm.available()
				? (Boolean) SpawnerDrm.invoke(TYPE, null, "needsValue",
						new Class<?>[]{String.class, String.class}, type, operator)
				: !Set.of("exists", "not_exists", "has", "not").contains(operator);
	}

	public static boolean needsScope(String type) {
		// Spawner conditions never take a scope.
		return false;
	}

	/**
	 * Since needsScope returns false, the && short-circuits and needsValue is never evaluated
	 * here.
	 */
	public static boolean needsValueType(String type, String operator) {
		return needsScope(type) && needsValue(type, operator);
	}
}
