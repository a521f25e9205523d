/*
 * Checks how SpawnerPool parses a JSON array of weighted spawn entries and picks one by a roll in
 * [0, 1). Gson's JsonParser reads leniently, which is why keys and values go unquoted here. code()
 * returns the message of the IllegalArgumentException that a bad pool throws.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpawnerPoolTest {
    static SpawnerPool pool(String json) {
        return SpawnerPool.parse(JsonParser.parseString(json));
    }

    static String code(String json) {
        return assertThrows(IllegalArgumentException.class, () -> pool(json)).getMessage();
    }

    static String entries(int n) {
        // For example, entries(3) gives [{id:a},{id:a},{id:a}]; n must be at least 1, or repeat
        // throws.
        return "[" + "{id:a},".repeat(n - 1) + "{id:a}]";
    }

    @Test
    void parseLimitsAndDefaults() {
        assertEquals(new SpawnerPool.Entry("entity", "minecraft:pig", 1, 1), pool("[{id:'minecraft:pig'}]").entries().get(0));
        assertEquals(64, pool(entries(64)).entries().size());
        pool("[{id:'a:b/C.d',kind:npc_template,tab:9,weight:1000000},{id:x,weight:0}]");
        // An empty array, 65 entries and a non-array all fail alike, so a pool holds 1 to 64
        // entries.
        for (String bad : new String[]{"[]", entries(65), "{id:a}"}) assertEquals("source_entries", code(bad));
        for (String bad : new String[]{"kind:item", "tab:0", "tab:10", "tab:1.5", "weight:-1", "weight:1000001", "id:' '", "id:" + "a".repeat(257)}) {
            assertEquals("source_entry", code("[{id:a," + bad + "}]"), bad);
        }
        assertEquals("source_tab", code("[{id:a,tab:'2'}]"));
        for (String bad : new String[]{"id:'Minecraft:pig'", "id:'a:b',kind:npc_template", "id:'a:b/../c',kind:npc_template"}) {
            assertEquals("source_id", code("[{" + bad + "}]"), bad);
        }
        assertEquals("source_weights", code("[{id:a,weight:0}]"));
    }

    @Test
    void chooseByRollSkipsZeroWeights() {
        SpawnerPool p = pool("[{id:a},{id:b,weight:0},{id:c,weight:3}]");
        // Weights 1, 0 and 3 total 4, so a covers rolls below 0.25, c covers the rest, and b is
        // never picked.
        assertEquals(0, p.choose(0));
        assertEquals(0, p.choose(0.249));
        assertEquals(2, p.choose(0.25));
        for (double bad : new double[]{-0.1, 1, Double.NaN}) assertThrows(IllegalArgumentException.class, () -> p.choose(bad));
        // Rounding leaves the target at exactly 0, so the last positive entry must be picked.
        assertEquals(1, pool("[{id:a,weight:0.3},{id:b,weight:0.7},{id:c,weight:0}]").choose(Math.nextDown(1.0)));
        // The result is a percent of the total weight: 1 of 4 is 25, and 3 of 4 is 75.
        assertEquals(25, p.probability(0), 1e-9);
        assertEquals(0, p.probability(1));
        assertEquals(75, p.probability(2), 1e-9);
    }
}
