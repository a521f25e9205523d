// Stand-in for DRM's net.lorvifen.gameeditor.dialogue.DialogueConditionGroup (plain: the stored shape of a condition group).
package net.lorvifen.gameeditor.dialogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class DialogueConditionGroup {
    public static JsonObject normalizeCopy(JsonObject source) {
        JsonObject in = source == null ? new JsonObject() : source;
        JsonObject group = new JsonObject();
        group.addProperty("enabled", !in.has("enabled") || in.get("enabled").getAsBoolean());
        String mode = in.has("conditionMode") ? in.get("conditionMode").getAsString() : in.has("mode") ? in.get("mode").getAsString() : "and";
        group.addProperty("conditionMode", mode.equalsIgnoreCase("or") ? "or" : "and");
        JsonArray conditions = new JsonArray();
        JsonElement list = in.has("conditions") ? in.get("conditions") : in.get("list");
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject c = e.getAsJsonObject().deepCopy();
            String type = DialogueConditionPanel.normalizeType(c.has("type") ? c.get("type").getAsString() : null);
            c.addProperty("type", type);
            if (!c.has("op")) c.addProperty("op", DialogueConditionPanel.opsFor(type)[0]);
            conditions.add(c);
        }
        group.add("conditions", conditions);
        return group;
    }
}
