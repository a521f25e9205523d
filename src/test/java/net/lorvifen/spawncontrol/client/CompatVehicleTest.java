/*
 * Prepares a run directory with one pack vehicle file and one spawn profile that targets it, and
 * starts StandInHost with the mts mod. The test then follows that vehicle through the catalog
 * listing, a spawn by the profile, saving the spawned entity as a template, a reload and a
 * preview. The profile's entity id must match the id the catalog lists, which the first assertion
 * confirms. Each step consumes what the one before produced: the spawned jeep is the entity that
 * gets saved, and the saved payload is the one the preview renders.
 */
package net.lorvifen.spawncontrol.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J21: Immersive Vehicles' pack vehicles in the catalog, spawned by a profile, saved as templates and previewed. */
class CompatVehicleTest {
    @Test
    void packVehiclesAreListedSpawnedSavedAndPreviewed(@TempDir Path run) throws Exception {
        // The pack folder jeeppack and the file name jeep are the two names hashed into the
        // catalog id below, and jeeppack comes back as packID in the saved template.
        Path pack = run.resolve("config/mts_packs/jeeppack/jeep.json");
        Files.createDirectories(pack.getParent());
        // Taking the x, y and z values as box centres: the body spans y 0 to 1.5 and x −1 to 1,
        // while the door box reaches x 1.25 + 0.25 = 1.5. The catalog reports maxX 1.0, so the
        // door box is left out of the measured bounds.
        Files.writeString(pack, """
            {"name":"Jeep","doorsOpen":true,"collision":[{"x":0,"y":0.75,"z":0,"width":2,"height":1.5,"depth":4},
             {"x":1.25,"y":0.75,"z":0,"width":0.5,"height":1,"depth":1,"door":true}]}""");
        // The catalog id is the first 32 hex digits of the SHA-256 of "jeeppack:jeep:", including
        // the trailing colon, prefixed with spawncontrol_vehicle:mts/. Any change to that text
        // gives a different id.
        String id = "spawncontrol_vehicle:mts/" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
            .digest("jeeppack:jeep:".getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        Path config = run.resolve("config/lorvifen_rpg_maker/spawn_control/spawn_control.json");
        Files.createDirectories(config.getParent());
        // Chance 1.0 with an interval of 1 tick leaves the profile many chances to spawn during
        // the 40 ticks run later, within 4 to 24 blocks of the player.
        Files.writeString(config, """
            {"schemaVersion":4,"profiles":[{"id":"jeeps","displayName":"Jeeps","enabled":true,"entityId":"%s","chance":1.0,
             "intervalTicks":1,"minPlayerDistance":4,"maxPlayerDistance":24,"spawnRadius":24,"groupMin":1,"groupMax":1,
             "despawnWhenNoPlayer":false}]}""".formatted(id));
        StandInHost host = StandInHost.start(run.toString(), "--op", "--with", "mts");

        host.run("/spawncontrolvehicle list");
        assertTrue(host.player.messages.stream().anyMatch(m -> m.getString().equals(id)), "the pack vehicle is in the catalog");
        CompoundTag payload = VehicleSpawnSupport.payload(id);
        // With 0 as the default, a missing bound fails the equality instead of throwing.
        CompoundTag bounds = payload.getCompoundOrEmpty("SpawnControlVehicleTemplate");
        assertEquals(1.0, bounds.getDoubleOr("maxX", 0), "catalog templates are measured with closed doors");
        assertEquals(1.5, bounds.getDoubleOr("maxY", 0));

        host.run("tick 40");
        // A spawned vehicle appears as the entity type mts:builder_existing, not under its catalog
        // id, so the filter matches that registry key.
        List<Entity> jeeps = host.server.overworld().getAllEntities().stream()
            .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals("mts:builder_existing")).toList();
        assertFalse(jeeps.isEmpty(), "the profile spawned the vehicle");
        Entity jeep = jeeps.get(0);
        // The spawned entity's box top sits 1.5 above its position, the same height as the
        // template bounds, to within 1e-9.
        assertEquals(jeep.getY() + 1.5, jeep.getBoundingBox().maxY, 1e-9);

        // Saving by UUID writes vehicles/jeep.json and registers spawncontrol_vehicle:jeep; the
        // reload then reads the file back, and the payload keeps the pack id.
        host.run("/spawncontrolvehicle save jeep " + jeep.getUUID());
        assertTrue(Files.exists(run.resolve("config/lorvifen_rpg_maker/spawn_control/vehicles/jeep.json")));
        assertTrue(VehicleSpawnSupport.templates().contains("spawncontrol_vehicle:jeep"));
        host.run("/spawncontrolvehicle reload");
        CompoundTag saved = VehicleSpawnSupport.payload("spawncontrol_vehicle:jeep");
        assertEquals("jeeppack", saved.getStringOr("packID", ""));

        // Try-with-resources closes the preview even when an assertion inside the block fails.
        try (ImmersiveVehiclePreview preview = new ImmersiveVehiclePreview(host.client.level, saved)) {
            assertEquals(1.5, preview.bounds().getDoubleOr("maxY", 0));
            preview.submit(new PoseStack(), new SubmitNodeCollector() {});
            // The render log is read by reflection from a static field named rendered, so this
            // test compiles without that class. A solid pass followed by a blended pass at the
            // origin is expected.
            List<?> rendered = (List<?>) Class.forName("mcinterface1211.InterfaceRender").getField("rendered").get(null);
            assertEquals(List.of("jeep:solid@0.0,0.0,0.0", "jeep:blended@0.0,0.0,0.0"), rendered);
        }
        host.quit();
    }
}
