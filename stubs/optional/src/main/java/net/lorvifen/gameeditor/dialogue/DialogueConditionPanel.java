// Stand-in for DRM's net.lorvifen.gameeditor.dialogue.DialogueConditionPanel (plain: condition types and their operators).
package net.lorvifen.gameeditor.dialogue;

import java.util.Arrays;

public final class DialogueConditionPanel {
    public static String normalizeType(String type) {
        String t = type == null ? "" : type.trim().toLowerCase(java.util.Locale.ROOT);
        return switch (t) { case "" -> "tag"; case "score" -> "scoreboard"; case "stored" -> "cnpc_stored_data"; default -> t; };
    }

    public static String[] typeValues(boolean scene) {
        return new String[]{"tag", "dimension", "scoreboard", "cnpc_stored_data"};
    }

    public static String[] opsFor(String type) {
        return switch (normalizeType(type)) {
            case "tag" -> new String[]{"has", "not"};
            case "dimension" -> new String[]{"==", "!="};
            default -> new String[]{"exists", "not_exists", "==", "!=", ">", ">=", "<", "<="};
        };
    }

    public static Boolean needsValue(String type, String operator) {
        return Arrays.asList(opsFor(type)).contains(operator) && !Arrays.asList("has", "not", "exists", "not_exists").contains(operator);
    }
}
