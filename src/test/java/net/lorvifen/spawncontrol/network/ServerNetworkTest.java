/*
 * Sends editor requests through SpawnControlNetwork as a player would, then checks the reply that
 * reaches the client and the resulting state of SpawnControlStore. doc and profile build JSON
 * documents. start launches a StandInHost with a clean chat and no open screen. reply ticks the
 * host, reads the last chat message and whether an editor screen opened, then clears both so the
 * next request starts fresh. The three tests cover saving (including invalid and denied saves),
 * presets in each import mode, and the diagnostic actions run on an unsaved draft.
 */
package net.lorvifen.spawncontrol.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.catalog.CatalogService;
import net.lorvifen.spawncontrol.client.SpawnControlScreen;
import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.diagnostic.SpawnDiagnostics;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.persistence.SpawnPresetStore;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Editor requests as a player sends them: save, presets and diagnostics through SpawnControlNetwork. */
class ServerNetworkTest {
    /**
     * extra is pasted in after schemaVersion 4, so it must be empty or start with a comma.
     * profiles are joined with commas inside the array.
     */
    static String doc(String extra, String... profiles) {
        return "{\"schemaVersion\":4" + extra + ",\"profiles\":[" + String.join(",", profiles) + "]}";
    }

    /**
     * The fixed fields give each profile chance 1.0, a 20-tick interval, distance 0..40 and spawn
     * radius 8. extra follows them and must start with a comma.
     */
    static String profile(String id, String entity, String extra) {
        return "{\"id\":\"" + id + "\",\"enabled\":true,\"entityId\":\"" + entity + "\",\"chance\":1.0,\"intervalTicks\":20,"
            + "\"minPlayerDistance\":0,\"maxPlayerDistance\":40,\"spawnRadius\":8,\"despawnWhenNoPlayer\":false" + extra + "}";
    }

    /** The reply the client got: its status text (key if translatable), and "+snapshot" if an editor opened after it. */
    static String reply(StandInHost host) {
        // Two ticks give the server's answer time to reach the client before chat and the screen
        // are read.
        host.tick(2);
        List<Component> chat = host.client.player.messages;
        // Prefers the translation key of the last message when it has one, so status replies
        // compare by key. Otherwise it uses the plain text, and it uses an empty string when chat
        // is empty.
        String text = chat.isEmpty() ? "" : chat.get(chat.size() - 1) instanceof MutableComponent m && m.getKey() != null ? m.getKey() : chat.get(chat.size() - 1).getString();
        if (host.client.gui.screen() instanceof SpawnControlScreen) text += " +snapshot";
        chat.clear();
        // Closing the screen and clearing chat keep one reply's snapshot from showing up in the
        // next request's answer.
        host.client.gui.setScreen(null);
        return text;
    }

    static List<String> ids() {
        return SpawnControlStore.document().profiles.stream().map(p -> p.id).toList();
    }

    /**
     * The run directory goes first in the host arguments, followed by flags such as --op. Startup
     * chat and screens are cleared so the first reply sees only its own answer.
     */
    static StandInHost start(Path run, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        all[0] = run.toString();
        System.arraycopy(args, 0, all, 1, args.length);
        StandInHost host = StandInHost.start(all);
        host.client.gui.setScreen(null);
        host.client.player.messages.clear();
        return host;
    }

    @Test
    void saveIsValidatedWrittenAppliedAndAnsweredWithStatusThenSnapshot(@TempDir Path run) throws Exception {
        StandInHost host = start(run, "--op");
        try {
            Path file = SpawnControlStore.file(host.server);
            // Forty ticks plus the "earlier" check leave diagnostic state behind, and the save
            // must reset it, as the describe assertion shows.
            host.tick(40);
            SpawnDiagnostics.checked("earlier");
            // A setId of night and one unknown entity let a single save cover writing the named
            // set and disabling an invalid profile.
            SpawnControlNetwork.save(doc(",\"setId\":\"night\"", profile("pigs", "minecraft:pig", ""), profile("ghost", "minecraft:unknown_mob", "")));
            host.tick(1);
            assertEquals("no scheduler samples yet", SpawnDiagnostics.describe(), "scheduler reset");
            assertEquals("editor.drm_spawn_control.status.saved +snapshot", reply(host));
            assertTrue(Files.readString(file).contains("\"pigs\""));
            // A document with a setId is also written as presets/set/<setId>.json next to the
            // config file.
            assertTrue(Files.isRegularFile(file.resolveSibling("presets/set/night.json")), "a named set is saved too");
            assertFalse(SpawnControlStore.document().findProfile("ghost").enabled, "unknown target disabled on save");
            assertTrue(SpawnControlStore.issues().contains("ghost: missing entity minecraft:unknown_mob; profile disabled"));

            // The file contents are captured first so the test can show that a rejected save
            // leaves the file byte for byte unchanged.
            String saved = Files.readString(file);
            SpawnControlNetwork.save("{ not json");
            assertEquals("editor.drm_spawn_control.status.invalid", reply(host));
            assertEquals(saved, Files.readString(file), "a rejected save leaves the file");
            assertTrue(SpawnControlStore.document().findProfile("pigs") != null);
        } finally {
            host.quit();
        }
        // The same run directory is reused without --op. The document saved above is reloaded, and
        // a save from this player is expected to be denied.
        StandInHost plain = start(run);
        try {
            SpawnControlNetwork.save(doc(""));
            plain.tick(2);
            // The denial is read from the server-side player's messages instead of through reply.
            assertEquals("editor.drm_spawn_control.status.denied", ((MutableComponent) plain.player.messages.get(plain.player.messages.size() - 1)).getKey());
            assertEquals(List.of("ghost", "pigs"), ids(), "a denied save changes nothing");
        } finally {
            plain.quit();
        }
    }

    @Test
    void presetsAreSavedListedLoadedAndImportedInEachConflictMode(@TempDir Path run) throws Exception {
        StandInHost host = start(run, "--op");
        try {
            // The source document gives profile a groupMax 3 and sets the pig native policy to
            // BLOCK_NATIVE, so the imports below can show which side wins.
            String source = doc(",\"nativePolicies\":{\"minecraft:pig\":\"BLOCK_NATIVE\"}", profile("a", "minecraft:pig", ",\"groupMax\":3"), profile("b", "minecraft:cow", ""));
            // preset takes the action, id, display name, target key, conflict mode and document
            // JSON, in that order, as the calls here show.
            SpawnControlNetwork.preset("save-set", "farm", "Farm", "", "", source);
            assertEquals("editor.drm_spawn_control.preset.saved_set +snapshot", reply(host));
            assertEquals("farm", SpawnControlStore.document().setId, "save-set also becomes the active config");
            SpawnControlNetwork.preset("save-target", "pigs", "Pigs", "entity:minecraft:pig", "", source);
            assertEquals("editor.drm_spawn_control.preset.saved_target +snapshot", reply(host));
            assertTrue(Files.isRegularFile(SpawnControlStore.root(host.server).resolve("presets/target/pigs.json")));
            // A set preset has no target key, so its line ends in a trailing space after the
            // display name.
            assertEquals(List.of("SET farm Farm ", "TARGET pigs Pigs entity:minecraft:pig"), SpawnPresetStore.list(host.server).stream()
                .map(d -> d.kind() + " " + d.id() + " " + d.displayName() + " " + d.targetKey()).toList());

            // Replacing the active document with profile c alone shows that load-set really
            // restores a and b.
            SpawnControlNetwork.save(doc("", profile("c", "minecraft:sheep", "")));
            reply(host);
            SpawnControlNetwork.preset("load-set", "farm", "", "", "", "");
            assertEquals("editor.drm_spawn_control.preset.loaded_set +snapshot", reply(host));
            assertEquals(List.of("a", "b"), ids());

            // The base has its own a with no groupMax and a pig policy of KEEP_NATIVE, and the
            // pigs preset carries only the pig profile a, never b.
            String base = doc(",\"nativePolicies\":{\"minecraft:pig\":\"KEEP_NATIVE\"}", profile("a", "minecraft:pig", ""), profile("c", "minecraft:sheep", ""));
            // REPLACE takes the preset's a (groupMax 3) and policy. KEEP_EXISTING keeps the base a
            // (1) and KEEP_NATIVE. KEEP_BOTH adds the import as a_2 but takes the preset policy.
            // An unknown mode behaves like REPLACE.
            for (String[] mode : new String[][] {{"REPLACE", "[a, c] 3 BLOCK_NATIVE"}, {"KEEP_EXISTING", "[a, c] 1 KEEP_NATIVE"}, {"KEEP_BOTH", "[a, a_2, c] 1 BLOCK_NATIVE"}, {"nonsense", "[a, c] 3 BLOCK_NATIVE"}}) {
                SpawnControlNetwork.preset("import-target", "pigs", "", "", mode[0], base);
                assertEquals("editor.drm_spawn_control.preset.imported_target +snapshot", reply(host));
                SpawnControlDocument active = SpawnControlStore.document();
                assertEquals(mode[1], ids() + " " + active.findProfile("a").groupMax + " " + active.nativePolicies.get("minecraft:pig"), mode[0]);
            }
            // A missing preset id and an unknown preset action both get the same failed status.
            SpawnControlNetwork.preset("load-set", "missing", "", "", "", "");
            assertEquals("editor.drm_spawn_control.preset.failed", reply(host));
            SpawnControlNetwork.preset("drop-table", "farm", "", "", "", "");
            assertEquals("editor.drm_spawn_control.preset.failed", reply(host));
        } finally {
            host.quit();
        }
    }

    @Test
    void diagnosticsExplainSpawnTestAndClearGeneratedAnswerWithTheirTexts(@TempDir Path run) throws Exception {
        StandInHost host = start(run, "--op");
        try {
            // The draft sets chunkCap 1 and minPlayerDistance 2. It is passed with each action but
            // is never stored.
            String draft = doc("", profile("p", "minecraft:pig", ",\"chunkCap\":1,\"minPlayerDistance\":2"));
            SpawnControlNetwork.action("spawn-test", "p", draft);
            String test = reply(host);
            assertTrue(test.startsWith("PASS: "), test);
            // substring(6) skips the "PASS: " prefix, leaving the UUID of the spawned pig.
            Entity pig = host.server.overworld().getEntity(java.util.UUID.fromString(test.substring(6)));
            assertEquals("p", SpawnCounterService.records().get(0).profileId());
            assertTrue(SpawnControlStore.document().profiles.isEmpty(), "the draft is not stored");
            // The catalog stats count the pig as one generated entity under profile p.
            assertEquals("generated=1, byProfile={p=1}", CatalogService.buildSnapshot(host.server.overworld()).stats);

            // Standing on the pig puts the nearest player 0.5 away, below the required 2. The pig
            // also fills chunk cap 1, so explain shows both failures.
            host.player.teleportTo(pig.getX(), pig.getY(), pig.getZ());
            SpawnControlNetwork.action("explain", "p", draft);
            String explain = reply(host);
            // The explain text starts with the profile line and one line per step in the form
            // "Name: PASS" or "Name: FAIL - detail", and it ends with the Caps line.
            assertTrue(explain.startsWith("Profile: p\nEnabled: PASS"), explain);
            assertTrue(explain.contains("Player Distance: FAIL - nearest=0.5, required 2.0..40.0"), explain);
            assertTrue(explain.endsWith("Caps: FAIL - chunk cap 1/1"), explain);

            // Clearing removes the pig from the world and drops its counter record, as the checks
            // that follow show.
            SpawnControlNetwork.action("clear-generated", "p", draft);
            assertEquals("PASS: removed 1 generated entities for p", reply(host));
            assertTrue(pig.isRemoved());
            assertTrue(SpawnCounterService.records().isEmpty());

            // Each error path answers with its own text: an unknown profile id, an unknown action,
            // and a draft that is not valid JSON.
            SpawnControlNetwork.action("explain", "other", draft);
            assertEquals("Missing profile", reply(host));
            SpawnControlNetwork.action("launch", "p", draft);
            assertEquals("Unknown action", reply(host));
            SpawnControlNetwork.action("explain", "p", "{");
            assertEquals("editor.drm_spawn_control.status.invalid", reply(host));
            // Far from loaded terrain near x and z 5000, with the desert biome required,
            // spawn-test finds no valid position and names the player's position in the reply.
            host.player.teleportTo(5000, 64, 5000);
            SpawnControlNetwork.action("spawn-test", "p", doc("", profile("p", "minecraft:pig", ",\"biomeIds\":[\"minecraft:desert\"]")));
            assertEquals("FAIL: no valid loaded position near 5000, 64, 5000", reply(host));
        } finally {
            // The host is quit even when an assertion fails.
            host.quit();
        }
    }
}
