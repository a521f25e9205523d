/*
 * Checks the key-category comparator: identical ids and the minecraft:movement /
 * key.categories.misc pair give null, and a fixed list of ids must sort strictly ascending.
 */
package net.lorvifen.spawncontrol.client;

import org.junit.jupiter.api.Test;

import java.util.List;

import static net.lorvifen.spawncontrol.client.LorvifenKeyCategoryOrder.compare;
import static org.junit.jupiter.api.Assertions.*;

class LorvifenKeyCategoryOrderTest {
    @Test
    void othersFirstThenRankThenIdThenFullString() {
        assertNull(compare("lorvifen_npc:main", "lorvifen_npc:main"));
        // Null, not zero, is expected: the comparator leaves this pair unordered even though the
        // two ids differ.
        assertNull(compare("minecraft:movement", "key.categories.misc"));
        List<String> order = List.of("minecraft:movement", "key.categories.lorvifen_rpg_maker", "lorvifen_npc:main",
                "lorvifen_battleworks:a", "lorvifen_warfare:z", "key.categories.lorvifen_warfare_vehicle:a", "drm_spawn_control:main",
                "lorvifen_minigames:main", "key.categories.lorvifen_zoo", "lorvifen_zoo");
        // Only neighbours are compared, so the list is checked as a chain. The bound i + 1 < size
        // stops before the last element, and each pair is checked in both directions so a
        // comparator giving the same sign both ways fails.
        for (int i = 0; i + 1 < order.size(); i++) {
            String a = order.get(i), b = order.get(i + 1);
            assertTrue(compare(a, b) < 0, a);
            assertTrue(compare(b, a) > 0, a);
        }
    }
}
