/*
 * Writes vehicle template files that differ in name case, schema, bounding data and entity id into
 * the vehicles config folder. It then runs the vehicle command as an operator to list, reload and
 * save, and finally as a plain player, for whom the command is unknown. Of the first five files
 * only cart.json is listed. The others carry an upper-case name, schema 2, no box or an unknown
 * entity id. A file added later shows up only after reload.
 */
package net.lorvifen.spawncontrol.compat.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.persistence.SpawnControlPaths;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J21 server side: /spawncontrolvehicle for operators, its name checks, and the template files under vehicles/. */
class ServerVehicleCommandTest {
    /**
     * Bounding-box compound appended to a template's entity NBT; flat.json leaves it out and is
     * not listed.
     */
    static final String BOX = "SpawnControlVehicleTemplate:{minX:-0.5d,maxX:0.5d,minY:0.0d,maxY:1.0d,minZ:-0.5d,maxZ:0.5d}";

    static void template(Path folder, String name, int schema, String nbt) throws Exception {
        // Quotes in the NBT are escaped so that it fits inside the JSON string value.
        Files.writeString(folder.resolve(name), "{\"schemaVersion\":" + schema + ",\"entityNbt\":\"" + nbt.replace("\"", "\\\"") + "\"}");
    }

    static List<String> run(StandInHost host, String line) throws Exception {
        // Clears earlier chat so that only this command's replies are returned.
        host.player.messages.clear();
        host.run(line);
        return host.player.messages.stream().map(Component::getString).toList();
    }

    /** The file templates of the one list line (catalogue entries of an installed Immersive Vehicles, mts/..., left out). */
    static List<String> files(List<String> chat) {
        return Stream.of(chat.get(0).split(", ")).filter(id -> !id.contains("/")).toList();
    }

    @Test
    void operatorsListReloadAndSaveTemplatesWithNameChecks(@TempDir Path dir) throws Exception {
        Path vehicles = dir.resolve("config/lorvifen_rpg_maker/spawn_control/vehicles");
        Files.createDirectories(vehicles);
        template(vehicles, "cart.json", 1, "{id:\"minecraft:pig\"," + BOX + "}");
        template(vehicles, "Cart2.json", 1, "{id:\"minecraft:pig\"," + BOX + "}");
        template(vehicles, "old.json", 2, "{id:\"minecraft:pig\"," + BOX + "}");
        template(vehicles, "flat.json", 1, "{id:\"minecraft:pig\"}");
        template(vehicles, "ghost.json", 1, "{id:\"minecraft:ghost\"," + BOX + "}");
        StandInHost host = StandInHost.start(dir.toString(), "--op");
        try {
            assertEquals(vehicles, SpawnControlPaths.root(host.server).resolve("vehicles"));
            assertEquals(List.of("spawncontrol_vehicle:cart"), files(run(host, "/spawncontrolvehicle list")));
            // wagon.json is written after start, so it appears only after reload, which counts
            // cart and wagon as 2.
            template(vehicles, "wagon.json", 1, "{id:\"minecraft:cow\"," + BOX + "}");
            assertEquals(List.of("Reloaded 2 vehicle templates."), run(host, "/spawncontrolvehicle reload"));
            assertEquals(List.of("spawncontrol_vehicle:cart", "spawncontrol_vehicle:wagon"), files(run(host, "/spawncontrolvehicle list")));
            assertEquals("minecraft:cow", VehicleSpawnSupport.payload("spawncontrol_vehicle:wagon").getStringOr("id", ""));
            // Save refuses an upper-case name or .. with vehicle_name, and a valid lower-case name
            // with the player as target gets unsupported_vehicle; no tank.json is written.
            for (String[] row : new String[][] {{"Tank", "vehicle_name"}, {"..", "vehicle_name"}, {"tank", "unsupported_vehicle"}})
                assertEquals(List.of("Could not save the vehicle template: " + row[1]), run(host, "/spawncontrolvehicle save " + row[0] + " @s"));
            assertFalse(Files.exists(vehicles.resolve("tank.json")));
        } finally {
            host.quit();
        }
        // A second start on the same folder without --op gives a non-operator, to whom the command
        // is not offered at all.
        StandInHost player = StandInHost.start(dir.toString());
        try {
            assertEquals(List.of("Unknown command at position 0: spawncontrolvehicle list"), run(player, "/spawncontrolvehicle list"));
            assertEquals(List.of("Unknown command at position 0: spawncontrolvehicle reload"), run(player, "/spawncontrolvehicle reload"));
        } finally {
            player.quit();
        }
    }
}
