/*
 * Checks SpawnerDefinition validation and its capacity and time-window math, the order in which
 * SpawnerSchedule hands out due items, and how SpawnerStore keeps file paths inside its folder. A
 * rejected definition throws IllegalArgumentException whose message names the failing field or
 * check; code() returns that message and passes the input as the assertion text. Definitions are
 * written in unquoted JSON, which parse accepts.
 */
package net.lorvifen.spawncontrol.spawner;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnerRulesTest {
    static String code(String json) {
        return assertThrows(IllegalArgumentException.class, () -> SpawnerDefinition.parse(json), json).getMessage();
    }

    @Test
    void definitionValidationNamesTheInvalidField() {
        // Each pair is an input and the code it must fail with. A range error is named after the
        // grouped setting rather than the key, e.g. minRange above maxRange reports playerRange.
        // The last three cases hit the top-level-object, nesting-depth and size limits.
        String[][] cases = {
            {"{activation:{minRange:20,maxRange:16}}", "playerRange"},
            {"{activation:{maxRange:30,exitRange:20}}", "exitRange"},
            {"{trigger:{minIntervalTicks:300,maxIntervalTicks:200}}", "intervalMax"},
            {"{spawn:{minLight:9,maxLight:3}}", "bounds"},
            {"{spawn:{minHeight:9,maxHeight:3}}", "bounds"},
            {"{trigger:{kind:entry},activation:{requirePlayer:false}}", "requirePlayer"},
            {"{source:{kind:dw_clone,templateId:x},spawn:{naturalRules:true}}", "naturalRules"},
            {"{spawn:{count:1.5}}", "amount"},
            {"{spawn:{count:65}}", "amount"},
            {"{spawn:{placement:sky}}", "placement"},
            {"{enabled:'yes'}", "enabled"},
            {"{name:' '}", "name"},
            {"{schemaVersion:2}", "schemaVersion"},
            {"{destruction:{hitSound:{id:'Bad Id'}}}", "hitSoundId"},
            {"{conditions:{conditions:[{type:scoreboard}]}}", "scoreboard"},
            {"[]", "json_object"},
            {"[".repeat(33) + "]".repeat(33), "json_depth"},
            {"{name:'" + "x".repeat(70_000) + "'}", "json_size"},
        };
        for (String[] c : cases) assertEquals(c[1], code(c[0]), c[0]);
        SpawnerDefinition ok = SpawnerDefinition.parse("{activation:{minRange:16,maxRange:16,exitRange:16}}");
        assertEquals(16.0, ok.number("exitRange"));
        assertEquals("minecraft:zombie", ok.string("target"), "missing keys keep their defaults");
    }

    @Test
    void capacityAndTimeWindow() {
        SpawnerDefinition d = SpawnerDefinition.parse("{spawn:{count:4,maxOwned:6,maxTotal:10},activation:{timeStart:22000,timeEnd:2000}}");
        // With count 4, maxOwned 6 and maxTotal 10, these results fit the smallest of three
        // values, never below 0: count, maxOwned minus the first argument, and maxTotal minus the
        // second. So min(4, 2, 1) = 1, min(4, 2, 10) = 2, and 6 - 7 gives 0.
        assertEquals(1, d.available(4, 9));
        assertEquals(2, d.available(4, 0));
        assertEquals(0, d.available(7, 0));
        assertEquals(4, SpawnerDefinition.parse("{spawn:{count:4}}").available(0, 1_000_000L), "maxTotal 0 is unlimited");
        // The window from 22000 to 2000 wraps past midnight, so 23000, 1000 and even -1000 fall
        // inside it, while 12000 does not.
        assertTrue(d.timeAllows(23_000) && d.timeAllows(1_000) && d.timeAllows(-1_000));
        assertFalse(d.timeAllows(12_000));
    }

    @Test
    void scheduleReturnsTheEarliestDueInInsertionOrder() {
        SpawnerSchedule<String> s = new SpawnerSchedule<>();
        s.schedule("a", 5);
        s.schedule("b", 3);
        s.schedule("c", 3);
        s.schedule("d", 4);
        s.cancel("d");
        s.cancel("x");
        assertNull(s.poll(2));
        s.schedule("a", 1);
        // Trace: a moved from 5 to 1, d was cancelled, and cancelling the unknown x was ignored.
        // At 3, a comes first as the earliest; b comes before c because both are due at 3 and b
        // was scheduled first.
        assertEquals(List.of("a", "b", "c"), List.of(s.poll(3), s.poll(3), s.poll(3)));
        assertNull(s.poll(100), "rescheduling replaced a's old entry; cancel removed d");
    }

    @Test
    void storeKeepsPathsInsideItsFolder(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("spawners");
        Files.writeString(dir.resolve("outside.json"), "{}");
        for (String bad : new String[] {"../outside.json", "a/../../outside.json", dir.resolve("x.json").toString(), " ", ""}) {
            // Parent escapes, an absolute path, a blank name and an empty name all fail with path,
            // for both load and save.
            assertEquals("path", assertThrows(IllegalArgumentException.class, () -> SpawnerStore.load(root, bad)).getMessage(), bad);
            assertEquals("path", assertThrows(IllegalArgumentException.class, () -> SpawnerStore.save(root, bad, "[]")).getMessage(), bad);
        }
        assertEquals("{}", Files.readString(dir.resolve("outside.json")));
        // The outside file is unchanged and the root was never created, so rejected paths touch no
        // files.
        assertFalse(Files.exists(root), "nothing was written");
        assertEquals(List.of(), SpawnerStore.list(root));
        SpawnerStore.save(root, "deep/er/a.json", "{\"v\":1}");
        // x/../b.json resolves to b.json inside the root, so it is accepted; the save before it
        // created the missing deep/er folders.
        SpawnerStore.save(root, "x/../b.json", "{\"v\":2}");
        Files.writeString(root.resolve("notes.txt"), "");
        // list gives relative paths with / separators and leaves out notes.txt.
        assertEquals(List.of("b.json", "deep/er/a.json"), SpawnerStore.list(root));
        assertEquals("{\"v\":1}", SpawnerStore.load(root, "deep/er/a.json"));
        assertEquals("not_found", assertThrows(IllegalArgumentException.class, () -> SpawnerStore.load(root, "none.json")).getMessage());
    }
}
