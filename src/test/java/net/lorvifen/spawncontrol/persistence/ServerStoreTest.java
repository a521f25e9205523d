/*
 * Tests SpawnControlStore on a StandInHost through several starts that share one run directory.
 * The first test starts with defaults, saves twice to show the backup, restarts to reload the
 * saved file, then breaks the file to show the fallback to the backup. The second test writes a
 * config with bad profiles before start, then checks that loading disables each one with a reason
 * and exactly one issue.
 */
package net.lorvifen.spawncontrol.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J01: the store on the stand-in server: start, create, atomic save with backup, restart, fallback, target checks. */
class ServerStoreTest {
    /**
     * Wraps the profile JSON in a schema version 4 document.
     */
    static SpawnControlDocument doc(String profiles) {
        return SpawnControlDocument.fromJson("{\"schemaVersion\":4,\"profiles\":[" + profiles + "]}");
    }

    @Test
    void storeStartsWithDefaultsThenCreatesSavesWithBackupAndReloadsOnRestart(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        // The config lives at this fixed path under the run directory, which the first assertion
        // compares with what SpawnControlStore.file returns.
        Path file = run.resolve("config/lorvifen_rpg_maker/spawn_control/spawn_control.json");
        Path backup = file.resolveSibling("spawn_control.json.bak");
        try {
            assertEquals(file, SpawnControlStore.file(host.server));
            assertTrue(SpawnControlStore.document().profiles.isEmpty());
            assertTrue(SpawnControlStore.issues().isEmpty());
            // Starting only loads defaults into memory and does not even create the config
            // directory.
            assertFalse(Files.exists(file.getParent()), "start does not write the file");

            SpawnControlStore.replaceAndSave(host.server, doc("{\"id\":\"first\",\"entityId\":\"minecraft:pig\"}"));
            String first = Files.readString(file);
            assertTrue(first.contains("\"first\""));
            // The first save has no earlier file, so no .bak exists. The second save copies the
            // previous contents into .bak before writing.
            assertFalse(Files.exists(backup), "nothing to back up on the first save");
            SpawnControlStore.replaceAndSave(host.server, doc("{\"id\":\"second\",\"entityId\":\"minecraft:cow\"}"));
            assertEquals(first, Files.readString(backup), "the backup holds the previous file");
            // No .tmp file is left beside the config after a save.
            assertFalse(Files.exists(file.resolveSibling("spawn_control.json.tmp")));
            assertEquals("second", SpawnControlStore.document().profiles.get(0).id);
        } finally {
            host.quit();
        }
        // After the host quits, the store reports an empty document again.
        assertTrue(SpawnControlStore.document().profiles.isEmpty(), "stop detaches the store");

        StandInHost again = StandInHost.start(run.toString(), "--op");
        try {
            assertEquals("second", SpawnControlStore.document().profiles.get(0).id);
        } finally {
            again.quit();
        }

        // Corrupting the main file while the .bak from the first save still holds "first" makes
        // the next start load the backup.
        Files.writeString(file, "{ broken");
        StandInHost broken = StandInHost.start(run.toString(), "--op");
        try {
            assertEquals("first", SpawnControlStore.document().profiles.get(0).id, "falls back to the backup");
            List<String> issues = SpawnControlStore.issues();
            // The first issue reports the load failure, and the second says the backup was
            // restored only in memory, so the broken file stays unchanged on disk.
            assertTrue(issues.get(0).startsWith("load failed: "), issues.toString());
            assertEquals("restored the last backup in memory", issues.get(1));
            assertEquals("{ broken", Files.readString(file), "the broken file is left as it is");
        } finally {
            broken.quit();
        }
    }

    @Test
    void invalidTargetsAndEquipmentAreDisabledWithAnIssue(@TempDir Path run) throws Exception {
        Path file = run.resolve("config/lorvifen_rpg_maker/spawn_control/spawn_control.json");
        // The file is written before the host starts, so the checks run during startup's load.
        Files.createDirectories(file.getParent());
        // The shared prefix makes each equipment slot a SET rule followed by its pool array.
        String set = "\"mode\":\"SET\",\"pool\":";
        Files.writeString(file, "{\"schemaVersion\":4,\"profiles\":["
            + "{\"id\":\"ok\",\"enabled\":true,\"entityId\":\"minecraft:zombie\"},"
            + "{\"id\":\"missing\",\"enabled\":true,\"entityId\":\"minecraft:dragonfly\"},"
            + "{\"id\":\"misc\",\"enabled\":true,\"entityId\":\"minecraft:villager\"},"
            + "{\"id\":\"empty\",\"enabled\":true,\"squad\":{\"enabled\":true}},"
            + "{\"id\":\"member\",\"enabled\":true,\"squad\":{\"enabled\":true,\"members\":[{\"entityId\":\"minecraft:pig\"},{\"entityId\":\"minecraft:nope\"}]}},"
            + "{\"id\":\"pool\",\"enabled\":true,\"equipment\":{\"slots\":{\"head\":{" + set + "[]}}}},"
            + "{\"id\":\"item\",\"enabled\":true,\"equipment\":{\"slots\":{\"mainhand\":{" + set + "[{\"item\":\"minecraft:laser\"}]}}}},"
            + "{\"id\":\"nbt\",\"enabled\":true,\"equipment\":{\"slots\":{\"mainhand\":{" + set + "[{\"item\":\"minecraft:stick\",\"nbt\":\"{broken\"}]}}}}]}");
        StandInHost host = StandInHost.start(run.toString(), "--op");
        try {
            SpawnControlDocument document = SpawnControlStore.document();
            assertTrue(document.findProfile("ok").enabled);
            // Each row holds the profile id, its disabledReason and the expected issue. Target
            // problems get "; profile disabled" added to the issue, equipment problems repeat the
            // reason, and the empty squad issue has no suffix.
            String[][] expected = {
                {"missing", "MISSING ENTITY: minecraft:dragonfly", "missing: missing entity minecraft:dragonfly; profile disabled"},
                {"misc", "ADAPTER REQUIRED OR UNSUPPORTED: minecraft:villager", "misc: target requires a dedicated adapter; profile disabled"},
                {"empty", "EMPTY SQUAD", "empty: empty squad"},
                {"member", "MISSING ENTITY: minecraft:nope", "member: missing entity minecraft:nope; profile disabled"},
                {"pool", "EMPTY EQUIPMENT POOL: head", "pool: EMPTY EQUIPMENT POOL: head"},
                {"item", "MISSING ITEM: minecraft:laser", "item: MISSING ITEM: minecraft:laser"},
                {"nbt", "INVALID ITEM NBT: minecraft:stick", "nbt: INVALID ITEM NBT: minecraft:stick"}};
            for (String[] row : expected) {
                SpawnProfile profile = document.findProfile(row[0]);
                assertFalse(profile.enabled, row[0]);
                assertEquals(row[1], profile.disabledReason);
                assertTrue(SpawnControlStore.issues().contains(row[2]), SpawnControlStore.issues().toString());
            }
            // Each bad profile adds exactly one issue and profile ok adds none, so the count
            // equals the number of rows.
            assertEquals(expected.length, SpawnControlStore.issues().size());
        } finally {
            host.quit();
        }
    }
}
