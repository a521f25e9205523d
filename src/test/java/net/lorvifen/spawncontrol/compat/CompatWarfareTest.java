/*
 * Writes two clone template files and starts the host with the warfare mod flag. It checks that
 * clones are listed as sources in the order gunner then raider, keyed by file name. It also checks
 * that a prepared clone becomes a fresh entity with runtime markers swapped for the clone tag, and
 * that a clone needing an unloaded mod cannot be prepared.
 */
package net.lorvifen.spawncontrol.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.spawner.SpawnerPool;
import net.lorvifen.spawncontrol.spawner.SpawnerSources;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J32: lorvifen_warfare clone templates as spawner sources. */
class CompatWarfareTest {
    @Test
    void cloneTemplatesAreListedAndSpawnedAsFreshPreparedCopies(@TempDir Path run) throws Exception {
        Path clones = run.resolve("config/lorvifen_warfare/clones");
        Files.createDirectories(clones);
        // raider's NBT carries a tag to keep, a runtime marker and a fixed UUID; the test expects
        // the marker replaced by the clone tag and a different UUID.
        Files.writeString(clones.resolve("raider.json"), """
            {"name":"Raider","kind":"MOB","requiredMods":["minecraft"],
             "entityNbt":"{id:\\"minecraft:zombie\\",Tags:[\\"keep\\",\\"lorvifen_warfare:runtime_target\\"],UUID:\\"00000000-0000-0000-0000-000000000001\\"}"}""");
        // gunner needs a mod the host does not load: it is still listed but cannot be prepared.
        Files.writeString(clones.resolve("gunner.json"), """
            {"name":"Gunner","kind":"NPC","requiredMods":["tacz"],"entityNbt":"{id:\\"minecraft:skeleton\\"}"}""");
        StandInHost host = StandInHost.start(run.toString(), "--op", "--with", "lorvifen_warfare");
        var level = host.server.overworld();

        assertEquals(List.of(new SpawnerSources.Choice("gunner", "Gunner"), new SpawnerSources.Choice("raider", "Raider")), SpawnerSources.list("dw_clone", 1));
        // prepare reads the entity type before any entity exists. create places the entity at the
        // block centre 3.5, 64, 3.5, and finalizeAt then applies the clone preparation.
        SpawnerSources.Prepared raider = SpawnerSources.prepare(new SpawnerPool.Entry("dw_clone", "raider", 1, 1));
        assertEquals(EntityType.ZOMBIE, raider.type());
        Entity clone = raider.create(level, 3.5, 64, 3.5);
        raider.finalizeAt(level, clone, new BlockPos(3, 64, 3));
        assertEquals(Set.of("keep", "lorvifen_warfare:clone"), clone.getTags(), "runtime markers cleared, clone prepared");
        assertTrue(!clone.getUUID().toString().endsWith("0001"), "each copy gets its own identity");

        // The failure message is missing_mod: followed by the first missing id from requiredMods.
        var missing = assertThrows(IllegalArgumentException.class, () -> SpawnerSources.prepare(new SpawnerPool.Entry("dw_clone", "gunner", 1, 1)));
        assertEquals("missing_mod:tacz", missing.getMessage());
        host.quit();
    }
}
