/*
 * Reports whether a vanilla entity type can show equipment in a slot, using fixed sets of type
 * names. Unknown slot names give UNSUPPORTED. NPCs, null ids and ids outside the minecraft
 * namespace give UNKNOWN. All other ids are matched against the sets in a fixed order.
 */
package net.lorvifen.spawncontrol.profile;

import java.util.Set;

public final class EquipmentSupport {
    public enum Support { SUPPORTED, HEAD_DECORATION, UNSUPPORTED, UNKNOWN }

    private static final Set<String> ARMORED = Set.of("zombie", "husk", "drowned", "zombie_villager",
            "skeleton", "stray", "wither_skeleton", "piglin", "piglin_brute", "zombified_piglin", "giant");
    private static final Set<String> TWO_HANDS = Set.of("pillager", "vindicator", "evoker", "illusioner", "vex", "allay");
    private static final Set<String> CARRIED = Set.of("fox", "dolphin", "witch", "villager", "wandering_trader");
    private static final Set<String> HEAD_DECOR = Set.of("villager", "wandering_trader", "pillager",
            "vindicator", "evoker", "illusioner");

    private EquipmentSupport() {}

    public static Support slot(String entityId, boolean npc, String slot) {
        if (!EquipmentSettings.SLOTS.contains(slot)) return Support.UNSUPPORTED;
        if (npc || entityId == null || !entityId.startsWith("minecraft:")) return Support.UNKNOWN;
        String path = entityId.substring("minecraft:".length());
        // Armored types support all six slots.
        if (ARMORED.contains(path)) return Support.SUPPORTED;
        // This comes before the hands check, so a pillager's head gives HEAD_DECORATION and its
        // offhand gives SUPPORTED. A vex's head falls through to UNSUPPORTED.
        if (HEAD_DECOR.contains(path) && slot.equals("head")) return Support.HEAD_DECORATION;
        // endsWith("hand") matches both mainhand and offhand.
        if (TWO_HANDS.contains(path) && slot.endsWith("hand")) return Support.SUPPORTED;
        if (CARRIED.contains(path) && slot.equals("mainhand")) return Support.SUPPORTED;
        return Support.UNSUPPORTED;
    }
}
