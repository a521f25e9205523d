// Stand-in for DRM's net.lorvifen.gameeditor.runtime.DialogueRuleRuntime (plain: evaluates tag and dimension conditions).
package net.lorvifen.gameeditor.runtime;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.lorvifen.gameeditor.dialogue.DialogueConditionGroup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class DialogueRuleRuntime {
    public static boolean conditionsPass(ServerPlayer player, LivingEntity entity, JsonObject source) {
        JsonObject group = DialogueConditionGroup.normalizeCopy(source);
        if (!group.get("enabled").getAsBoolean() || group.getAsJsonArray("conditions").isEmpty()) return true;
        boolean any = group.get("conditionMode").getAsString().equals("or");
        for (JsonElement e : group.getAsJsonArray("conditions")) if (pass(player, e.getAsJsonObject()) == any) return any;
        return !any;
    }

    private static boolean pass(ServerPlayer player, JsonObject c) {
        String op = c.get("op").getAsString();
        String key = c.has("key") ? c.get("key").getAsString() : "", value = c.has("value") ? c.get("value").getAsString() : "";
        return switch (c.get("type").getAsString()) {
            case "tag" -> player.getTags().contains(key) == op.equals("has");
            case "dimension" -> player.level().dimension().identifier().toString().equals(value) == op.equals("==");
            default -> false;
        };
    }
}
