/*
 * Tests SpawnCounterService in two phases on a StandInHost. The first phase adds an untagged pig
 * and a tagged pig, then checks that only the tagged one gets a record, that the record follows
 * the pig to a new chunk, and that unloading drops it. The second phase passes a fixed list of two
 * records to checkCaps, so each cap kind is counted without entities in the world. checkCaps
 * reports either "PASS" or a reason such as "chunk cap 1/1".
 */
package net.lorvifen.spawncontrol.counter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19: counters follow entity load and unload; each cap counts its own records and names itself. */
class ServerCounterTest {
    /**
     * P owns the pig record and Q owns the cow record, so a row's player picks which record the
     * player cap counts.
     */
    static final UUID P = UUID.randomUUID(), Q = UUID.randomUUID();

    static SpawnProfile profile(String caps) {
        // Every profile built here has id p, targets minecraft:pig and is in shared group g, which
        // matches the first record on profile, target and group.
        return SpawnControlDocument.fromJson("{\"profiles\":[{\"id\":\"p\",\"entityId\":\"minecraft:pig\",\"sharedGroup\":\"g\"" + caps + "}]}").profiles.get(0);
    }

    @Test
    void countersFollowLoadAndUnloadAndCapsNameWhatIsFull(@TempDir Path run) throws Exception {
        StandInHost host = StandInHost.start(run.toString(), "--op");
        try {
            ServerLevel level = host.server.overworld();
            SpawnProfile chunkOne = profile(",\"chunkCap\":1");
            BlockPos here = new BlockPos(0, 64, 0), away = new BlockPos(40, 64, 0);
            Entity plain = EntityType.PIG.create(level, new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
            Entity tagged = EntityType.PIG.create(level, new EntitySpawnRequest(EntitySpawnReason.LOAD, true));
            plain.snapTo(0.5, 64, 0.5, 0, 0);
            tagged.snapTo(0.5, 64, 0.5, 0, 0);
            // Only this pig carries the natural flag and a profile id, and the size-1 assertion
            // below shows that only such entities are counted.
            SpawnEntityData.of(tagged).putBoolean(SpawnCounterService.KEY_NATURAL, true);
            SpawnEntityData.of(tagged).putString(SpawnCounterService.KEY_PROFILE, "p");
            level.addFreshEntity(plain);
            level.addFreshEntity(tagged);
            assertEquals(1, SpawnCounterService.records().size(), "only tagged entities are counted, on load");
            // The tagged pig stands in chunk 0,0 together with here, so one counted entity already
            // fills chunkCap 1.
            assertEquals("chunk cap 1/1", SpawnCounterService.checkCaps(level, chunkOne, "entity:minecraft:pig", null, here).reason());
            tagged.snapTo(40.5, 64, 0.5, 0, 0);
            // Twenty ticks pass after the move so the counter can shift the record to the chunk of
            // x 40. After that, here passes and away reports the cap as full.
            host.tick(20);
            assertEquals("PASS", SpawnCounterService.checkCaps(level, chunkOne, "entity:minecraft:pig", null, here).reason(), "chunk follows the entity");
            assertEquals("chunk cap 1/1", SpawnCounterService.checkCaps(level, chunkOne, "entity:minecraft:pig", null, away).reason());
            // Removing the pig with UNLOADED_TO_CHUNK must remove its record, leaving the list
            // empty.
            tagged.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            assertEquals(List.of(), SpawnCounterService.records(), "unload drops the record");

            // Both records use chunk 0,0 but sit in different dimensions. Server cap therefore
            // counts 2, while dimension cap and chunk cap in the overworld each count 1.
            long chunk = new ChunkPos(0, 0).pack();
            // The second record differs from the profile in profile id, target, group, dimension
            // and player, so it counts only toward the server cap and toward Q's player cap.
            List<SpawnCounterService.Record> records = List.of(
                new SpawnCounterService.Record(UUID.randomUUID(), "p", "entity:minecraft:pig", "g", Identifier.parse("minecraft:overworld"), chunk, P),
                new SpawnCounterService.Record(UUID.randomUUID(), "q", "entity:minecraft:cow", "", Identifier.parse("minecraft:the_nether"), chunk, Q));
            // Each row holds the cap fragment, the player, the position and the expected reason. A
            // cap of n passes once it exceeds the matching count, for example serverCap 3 against
            // 2 records.
            Object[][] rows = {
                {",\"serverCap\":2", P, here, "server cap 2/2"}, {",\"serverCap\":3", P, here, "PASS"},
                {",\"dimensionCap\":1", P, here, "dimension cap 1/1"}, {",\"dimensionCap\":2", P, here, "PASS"},
                {",\"chunkCap\":1", P, here, "chunk cap 1/1"}, {",\"chunkCap\":1", P, away, "PASS"},
                {",\"playerCap\":1", Q, here, "player cap 1/1"}, {",\"playerCap\":1", null, here, "PASS"},
                {",\"profileCap\":1", P, here, "profile cap 1/1"}, {",\"targetCap\":1", P, here, "target cap 1/1"},
                {",\"sharedGroupCap\":1", P, here, "shared group cap 1/1"}, {",\"sharedGroupCap\":1,\"sharedGroup\":\"\"", P, here, "PASS"}};
            // This overload counts the records list it is given instead of the live records.
            for (Object[] row : rows)
                assertEquals(row[3], SpawnCounterService.checkCaps(level, profile((String) row[0]), "entity:minecraft:pig", (UUID) row[1], (BlockPos) row[2], records).reason(), (String) row[0]);
        } finally {
            host.quit();
        }
    }
}
