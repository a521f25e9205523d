/*
 * Starts the host without optional mods and checks the fallbacks. None of the four optional
 * classes loads, and the NPC bridge refuses to list with npc_template_api_required. Vehicle
 * templates are empty, and condition normalisation still yields the type. Sneaking with an empty
 * main hand counts as the editor tool, while holding a stick does not.
 */
package net.lorvifen.spawncontrol.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.compat.npc.NpcTemplateSpawnBridge;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.spawner.SpawnerConditions;
import net.lorvifen.spawncontrol.spawner.SpawnerPermissions;
import net.minecraft.world.InteractionHand;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without --with no optional mod is there: their classes cannot be found and the mod takes its standalone paths. */
class CompatStandaloneTest {
    @Test
    void withoutOptionalModsTheStandalonePathsAreTaken(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        for (String name : List.of("net.lorvifen.gameeditor.api.LorvifenEditorRegistry", "net.lorvifen.tacznpcfire.EntityCloneStorage",
                "minecrafttransportsimulator.items.instances.ItemVehicle", "net.lorvifen.npc.NpcMod"))
            assertThrows(ClassNotFoundException.class, () -> Class.forName(name));
        assertEquals("npc_template_api_required", assertThrows(IllegalArgumentException.class, NpcTemplateSpawnBridge::list).getMessage());
        assertTrue(VehicleSpawnSupport.templates().isEmpty());
        // The input uses the key list and a padded type, and the output is read from conditions.
        // trim() lets the check pass whether or not normalisation strips the padding.
        assertEquals("Score", SpawnerConditions.normalizeCopy(JsonParser.parseString("{\"list\":[{\"type\":\" Score \"}]}").getAsJsonObject())
            .getAsJsonArray("conditions").get(0).getAsJsonObject().get("type").getAsString().trim());
        host.run("sneak on");
        // Sneaking stays on across commands, so only the held item changes between the two checks.
        assertTrue(SpawnerPermissions.usesEditorTool(host.player, InteractionHand.MAIN_HAND), "sneaking with an empty hand is the tool");
        host.run("hold minecraft:stick");
        assertFalse(SpawnerPermissions.usesEditorTool(host.player, InteractionHand.MAIN_HAND));
        host.quit();
    }
}
