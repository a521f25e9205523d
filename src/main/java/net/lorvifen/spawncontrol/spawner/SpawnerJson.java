package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class SpawnerJson {
    private SpawnerJson() {
    }

    public static String string(JsonObject o, String key, String fallback) {
        JsonElement value = o == null ? null : o.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    public static boolean bool(JsonObject o, String key, boolean fallback) {
        JsonElement value = o == null ? null : o.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : fallback;
    }
}
