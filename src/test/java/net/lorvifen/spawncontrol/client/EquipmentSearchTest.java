/*
 * Checks EquipmentSearch.matches on sample items. The mod filter must equal the mod id exactly, so
 * mine fails for minecraft. Each whitespace-separated query token must appear in the search text,
 * ignoring case and extra spaces. A token starting with @ is matched against the mod id: @mine
 * passes, while @iron fails even though iron is in the text.
 */
package net.lorvifen.spawncontrol.client;

import org.junit.jupiter.api.Test;

import static net.lorvifen.spawncontrol.client.EquipmentSearch.matches;
import static org.junit.jupiter.api.Assertions.*;

class EquipmentSearchTest {
    @Test
    void exactModFilterAndEveryToken() {
        assertTrue(matches("", "", "minecraft", "stone"));
        assertTrue(matches("", "minecraft", "minecraft", "stone"));
        assertFalse(matches("", "mine", "minecraft", "stone"));
        String search = "minecraft:iron_sword iron sword";
        assertTrue(matches("  IRON   Sword ", "", "minecraft", search));
        assertFalse(matches("iron axe", "", "minecraft", search));
        assertTrue(matches("@mine sword", "", "minecraft", search));
        assertFalse(matches("@create sword", "", "minecraft", search));
        assertFalse(matches("@iron", "", "minecraft", search));
    }
}
