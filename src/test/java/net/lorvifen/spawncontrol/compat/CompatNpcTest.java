/*
 * Writes an NPC template file and a profile config whose target is that template, then starts the
 * host with the two optional mods enabled. It checks that the template appears in the catalogue
 * snapshot and in the spawner source list. It then ticks the server and, through reflection on the
 * spawned entities, checks that each one has a home at its own block position and that respawn,
 * enabled in the template, is off.
 */
package net.lorvifen.spawncontrol.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.catalog.CatalogService;
import net.lorvifen.spawncontrol.spawner.SpawnerSources;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J22: NPC templates of lorvifen_npc (through DRM's NPC API) as profile targets; spawned actors get their home. */
class CompatNpcTest {
    @Test
    void npcTemplatesAreListedSpawnedByAProfileAndGetTheirHome(@TempDir Path run) throws Exception {
        // The path under templates/ becomes the id: guards/captain.json is listed as
        // lorvifen_npc:guards/captain, with its label as the display name.
        Path template = run.resolve("config/lorvifen_npc/templates/guards/captain.json");
        Files.createDirectories(template.getParent());
        Files.writeString(template, "{\"label\":\"Captain\",\"settings\":{\"respawn\":{\"enabled\":true}}}");
        Path config = run.resolve("config/lorvifen_rpg_maker/spawn_control/spawn_control.json");
        Files.createDirectories(config.getParent());
        // Chance 1.0, a one-tick interval and wide distances are set so the profile can spawn
        // within the 40 ticks run below; despawnWhenNoPlayer is false.
        Files.writeString(config, """
            {"schemaVersion":4,"profiles":[{"id":"guards","displayName":"Guards","enabled":true,"targetKind":"NPC_TEMPLATE",
             "npcTemplateId":"lorvifen_npc:guards/captain","chance":1.0,"intervalTicks":1,"minPlayerDistance":4,"maxPlayerDistance":24,
             "spawnRadius":24,"groupMin":1,"groupMax":1,"despawnWhenNoPlayer":false}]}""");
        StandInHost host = StandInHost.start(run.toString(), "--op", "--with", "lorvifen_rpg_maker,lorvifen_npc");

        assertTrue(CatalogService.buildSnapshot(host.server.overworld()).entities.stream()
            .anyMatch(e -> "lorvifen_npc:guards/captain".equals(e.npcTemplateId) && "Captain".equals(e.translationKey)));
        // The choice label joins the template's label and its id in brackets.
        assertEquals(List.of(new SpawnerSources.Choice("lorvifen_npc:guards/captain", "Captain [lorvifen_npc:guards/captain]")),
            SpawnerSources.list("npc_template", 1));

        host.run("tick 40");
        // Actors are picked by entity type key and inspected by reflection, so the test needs no
        // compile-time link to the NPC mod's classes.
        List<Entity> npcs = host.server.overworld().getAllEntities().stream()
            .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals("lorvifen_npc:npc")).toList();
        assertFalse(npcs.isEmpty(), "the profile spawned template actors");
        for (Entity npc : npcs) {
            Optional<?> home = (Optional<?>) npc.getClass().getMethod("home").invoke(npc);
            // home must be an Optional holding a BlockPos equal to the actor's current block
            // position.
            assertEquals(Optional.of(npc.blockPosition()), home.map(BlockPos.class::cast));
            JsonObject settings = (JsonObject) npc.getClass().getMethod("settings").invoke(npc);
            assertFalse(settings.getAsJsonObject("respawn").get("enabled").getAsBoolean(), "spawned actors do not respawn");
        }
        host.quit();
    }
}
