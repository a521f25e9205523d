/*
 * Kinds of spawn target a profile can point at.
 */
package net.lorvifen.spawncontrol.api;

import java.util.Locale;

public enum SpawnTargetKind {
    ENTITY_TYPE,
    CUSTOM_NPC_CLONE,
    NPC_TEMPLATE;

    /**
     * Trims and upper-cases the text before matching, so " npc_template " gives NPC_TEMPLATE. Null
     * or unknown text falls back to ENTITY_TYPE and never throws.
     */
    public static SpawnTargetKind parse(String value) {
        if (value == null) {
            return ENTITY_TYPE;
        }
        try {
            return SpawnTargetKind.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return ENTITY_TYPE;
        }
    }
}
