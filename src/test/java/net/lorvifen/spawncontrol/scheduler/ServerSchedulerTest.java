/*
 * Runs the spawn scheduler inside a started server host and checks what it produces on ticks. Each
 * case writes a spawn_control.json into the temporary run directory before starting the host,
 * ticks the world, and inspects spawned entities through the data tags SpawnEntityData exposes.
 * The cases also use the counter service records, the diagnostics text and the guard ledger. The
 * squad cases rely on the ledger's saved state, so one of them restarts the host on the same
 * directory to check what survives.
 */
package net.lorvifen.spawncontrol.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.diagnostic.SpawnDiagnostics;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J15-J18: what the scheduler spawns on server ticks, squads with their guard ledger, despawn and equipment. */
class ServerSchedulerTest {
    /**
     * Ledger site key that the guards squad is expected to occupy. It joins a dimension, the
     * profile id, a structure id and a coordinate pair with '|'.
     */
    static final String VILLAGE = "minecraft:overworld|guards|minecraft:village_plains|-3,-3";
    @TempDir Path run;
    StandInHost host;

    /**
     * Builds one profile object with shared defaults: chance 1.0, a 20-tick interval, players 2 to
     * 16 blocks away, an 8-block radius and no despawn without players. The extra text is appended
     * raw after those fields, so it must start with a comma. A key repeated there comes later in
     * the object, and the cases rely on that later value winning, as with chance 0.0 or
     * minPlayerDistance 0.
     */
    static String profile(String id, String entity, String extra) {
        return "{\"id\":\"" + id + "\",\"enabled\":true,\"entityId\":\"" + entity + "\",\"chance\":1.0,\"intervalTicks\":20,"
            + "\"minPlayerDistance\":2,\"maxPlayerDistance\":16,\"spawnRadius\":8,\"despawnWhenNoPlayer\":false" + extra + "}";
    }

    /**
     * A squad of two pigs and one cow; the cow entry has no count, and the later assert finds
     * exactly one cow. The 40-tick structure respawn delay is the figure the ledger checks step
     * over at now+39 and now+40.
     */
    static final String GUARDS = profile("guards", "minecraft:pig", ",\"minPlayerDistance\":0,\"structures\":[\"minecraft:village_plains\"],"
        + "\"structureRespawnTicks\":40,\"squad\":{\"enabled\":true,\"radius\":4,\"members\":[{\"entityId\":\"minecraft:pig\",\"count\":2},{\"entityId\":\"minecraft:cow\"}]}");

    StandInHost start(String budgets, String... profiles) throws Exception {
        Path file = run.resolve("config/lorvifen_rpg_maker/spawn_control/spawn_control.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"schemaVersion\":4,\"budgets\":{" + budgets + "},\"profiles\":[" + String.join(",", profiles) + "]}");
        return host = StandInHost.start(run.toString(), "--op");
    }

    @AfterEach
    void stop() {
        if (host != null) host.quit();
    }

    /**
     * Entities without spawn data are skipped; the rest match when their profile id tag equals the
     * given id.
     */
    List<Entity> spawned(String profileId) {
        return host.server.overworld().getAllEntities().stream().filter(e -> SpawnEntityData.peek(e) != null
            && profileId.equals(SpawnEntityData.peek(e).getStringOr("drm:spawn_profile_id", ""))).toList();
    }

    static CompoundTag data(Entity entity) {
        return SpawnEntityData.peek(entity);
    }

    @Test
    void profileSpawnsTaggedCountedGroupsOnItsInterval() throws Exception {
        start("", profile("pigs", "minecraft:pig", ",\"groupMin\":2,\"groupMax\":2,\"sharedGroup\":\"farm\""));
        host.tick(70);
        List<Entity> pigs = spawned("pigs");
        // Groups pigs by their spawn time tag in a TreeMap, so the keys come out sorted and each
        // key stands for one spawn attempt. Seventy ticks at a 20-tick interval allow attempts
        // such as t, t+20 and t+40.
        Map<Long, Long> byTime = new TreeMap<>(pigs.stream().collect(Collectors.groupingBy(e -> data(e).getLongOr("drm:spawn_time", -1L), Collectors.counting())));
        assertTrue(byTime.size() >= 3, byTime.toString());
        List<Long> times = List.copyOf(byTime.keySet());
        for (int i = 1; i < times.size(); i++) assertEquals(20, times.get(i) - times.get(i - 1), "one attempt per interval");
        byTime.values().forEach(group -> assertEquals(2L, group, "group size"));
        for (Entity pig : pigs) {
            CompoundTag tags = data(pig);
            assertTrue(tags.getBooleanOr("drm:natural_spawned", false));
            assertEquals("entity:minecraft:pig", tags.getStringOr("drm:spawn_target_id", ""));
            assertEquals(host.player.getUUID().toString(), tags.getStringOr("drm:spawn_owner_or_player_context", ""));
            assertEquals("farm", tags.getStringOr("drm:spawn_group_id", ""));
            BlockPos at = pig.blockPosition();
            double distance = Math.sqrt(host.player.distanceToSqr(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5));
            // Distance is measured from the block centre to the player, so it must fall inside the
            // profile's 2 to 16 range, and every pig must stand at y 64.
            assertTrue(distance >= 2 && distance <= 16 && at.getY() == 64, at.toString());
        }
        // One counter record per tagged pig shows that no spawn escaped counting.
        assertEquals(pigs.size(), SpawnCounterService.records().size(), "every spawn is counted");
    }

    @Test
    void chanceDisabledCapAndBudgetHoldSpawnsBackWhileEveryProfileGetsItsTurn() throws Exception {
        // The budgets allow one successful spawn and one rule check per tick. "never" always fails
        // its roll, "off" is disabled, and "capped" asks for groups of three but has a cap of two.
        start("\"maxSuccessfulSpawnsPerTick\":1,\"maxRuleChecksPerTick\":1", profile("never", "minecraft:pig", ",\"chance\":0.0"), profile("off", "minecraft:pig", ",\"enabled\":false"),
            profile("capped", "minecraft:cow", ",\"groupMin\":3,\"groupMax\":3,\"profileCap\":2"));
        host.tick(100);
        assertTrue(spawned("never").isEmpty() && spawned("off").isEmpty());
        String diagnostics = SpawnDiagnostics.describe();
        // The diagnostics text carries each profile's counters and last reason, and this checks
        // that the always-failing profile shows zero spawns with a chance failure.
        assertTrue(diagnostics.contains("spawned=0") && diagnostics.contains("last=chance roll failed"), diagnostics);
        List<Entity> cows = spawned("capped");
        assertEquals(2, cows.size(), "profile cap");
        // Two distinct spawn times for two cows show that the group of three was cut to one
        // success per tick and then stopped at the cap.
        assertEquals(2, cows.stream().map(e -> data(e).getLongOr("drm:spawn_time", 0L)).distinct().count(), "one successful spawn a tick");
        assertTrue(diagnostics.contains("last=profile cap 2/2"), diagnostics);
        // Even the disabled profile records at least one check with no spawns or failures. With
        // one check allowed per tick, this shows the checks rotate across the profiles instead of
        // staying on the first one.
        assertTrue(diagnostics.matches(".*off checks=[1-9].* spawned=0 failed=0.*"), diagnostics);
    }

    @Test
    void squadSpawnsWholeOncePerStructureKeepsItsLedgerAcrossARestartAndWaitsItsDelay() throws Exception {
        start("", GUARDS);
        // The profile only spawns inside village_plains, so the player is moved next to the site
        // the VILLAGE key names.
        host.player.teleportTo(-30.5, 64, -30.5);
        host.tick(60);
        List<Entity> squad = spawned("guards");
        // Sorted type ids: two pigs plus one cow, the cow coming from the entry with no count.
        assertEquals(List.of("minecraft:cow", "minecraft:pig", "minecraft:pig"), squad.stream().map(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString()).sorted().toList());
        assertEquals(1, squad.stream().map(e -> data(e).getStringOr("drm:spawn_squad_id", "")).distinct().count());
        // Once the squad stands, later attempts at the site are refused as occupied.
        assertTrue(SpawnDiagnostics.describe().contains("last=editor.drm_spawn_control.guard.occupied"), SpawnDiagnostics.describe());
        host.quit();

        // Restarting on the same run directory makes the ledger and counter rebuild from saved
        // state.
        host = StandInHost.start(run.toString(), "--op");
        GuardLedger ledger = GuardLedger.get(host.server.overworld());
        // Writes the ledger into a fresh tag and reads the first saved site, whose key and three
        // members must match.
        CompoundTag site = ledger.save(new CompoundTag(), null).getListOrEmpty("Sites").getCompoundOrEmpty(0);
        assertEquals(VILLAGE, site.getStringOr("Key", ""));
        assertEquals(3, site.getListOrEmpty("Members").size(), "members kept across the restart");
        assertEquals(3, SpawnCounterService.records().size(), "loaded members are counted again");
        long now = host.server.overworld().getGameTime();
        // The site stays unavailable while its members are alive.
        assertFalse(ledger.available(VILLAGE, now));
        // Discarding the members removes their counter records, and availability then follows the
        // 40-tick delay counted from now.
        spawned("guards").forEach(Entity::discard);
        assertTrue(SpawnCounterService.records().isEmpty());
        assertFalse(ledger.available(VILLAGE, now + 39), "respawn delay");
        assertTrue(ledger.available(VILLAGE, now + 40));
        host.player.teleportTo(-30.5, 64, -30.5);
        // Thirty-five ticks fall inside the delay, so nothing spawns. After 45 more ticks, 80 have
        // passed in total and a full new squad of three appears.
        host.tick(35);
        assertTrue(spawned("guards").isEmpty());
        host.tick(45);
        assertEquals(3, spawned("guards").size(), "a new squad after the delay");
    }

    @Test
    void squadFailuresLeaveNothingBehindAndFreeTheSite() throws Exception {
        // A per-tick squad budget of 2 is below the squad size of 3, so the first dry run must
        // fail on the budget.
        start("\"maxSquadEntitiesPerTick\":2", GUARDS);
        host.player.teleportTo(-30.5, 64, -30.5);
        SpawnProfile guards = SpawnControlStore.document().findProfile("guards");
        // In the broken copy, the cow becomes an armor stand and the pig entry gets empty
        // equipment. A second profile, renamed "capped", adds a cap of 2 that a squad of three
        // exceeds.
        SpawnControlDocument broken = SpawnControlDocument.fromJson("{\"profiles\":[" + GUARDS.replace("minecraft:cow", "minecraft:armor_stand")
            .replace("\"count\":2", "\"count\":2,\"equipment\":{}") + "," + GUARDS.replace("guards", "capped").replace("\"intervalTicks\"", "\"profileCap\":2,\"intervalTicks\"") + "]}");
        assertEquals("FAIL squad is empty or squad budget exhausted", test(guards));
        // Raises the budget on the live document so the remaining checks get past the budget step.
        SpawnControlStore.document().budgets.maxSquadEntitiesPerTick = 64;
        assertEquals("FAIL squad: target is not a Mob and requires an adapter", test(broken.findProfile("guards")));
        assertEquals("FAIL squad: profile cap 2/2", test(broken.findProfile("capped")));
        // Every failure is expected to leave only the player in the world, no counter records and
        // the site reservation released.
        assertEquals(1, host.server.overworld().getAllEntities().size(), "only the player");
        assertTrue(SpawnCounterService.records().isEmpty());
        assertTrue(GuardLedger.get(host.server.overworld()).available(VILLAGE, host.server.overworld().getGameTime()), "reservation released");
        // A passing run occupies the site, so the identical run right after fails as occupied.
        assertEquals("PASS", test(guards).substring(0, 4));
        assertEquals("FAIL editor.drm_spawn_control.guard.occupied", test(guards));
    }

    /**
     * Dry-runs one profile at the player's block position and formats the result as "PASS " or
     * "FAIL " followed by the reason.
     */
    String test(SpawnProfile profile) {
        var result = SpawnScheduler.spawnTest(host.server.overworld(), profile, host.player.blockPosition(), host.player);
        return (result.success() ? "PASS " : "FAIL ") + result.reason();
    }

    @Test
    void lifetimeAndNoPlayerDespawn() throws Exception {
        // Shared suffix: a 24-block range, a cap of one and a 20-tick grace period before
        // despawning without players.
        String far = ",\"maxPlayerDistance\":24,\"profileCap\":1,\"noPlayerDespawnTicks\":20";
        start("", profile("brief", "minecraft:pig", ",\"maxLifetimeTicks\":40,\"profileCap\":1"),
            profile("lonely", "minecraft:cow", far + ",\"despawnWhenNoPlayer\":true"),
            profile("kept", "minecraft:sheep", far + ",\"despawnWhenNoPlayer\":true,\"persistent\":true"));
        // Forty ticks allow one spawn per profile. The "brief" pig has a 40-tick lifetime, so it
        // is gone 50 ticks later and its counter record with it.
        host.tick(40);
        Entity brief = spawned("brief").get(0), lonely = spawned("lonely").get(0), kept = spawned("kept").get(0);
        // The persistent profile marks its mob as persistence-required.
        assertTrue(((Mob) kept).isPersistenceRequired());
        host.tick(50);
        assertTrue(brief.isRemoved(), "lifetime");
        assertFalse(lonely.isRemoved(), "a player is near");
        assertNull(SpawnCounterService.records().stream().filter(r -> r.uuid().equals(brief.getUUID())).findAny().orElse(null));
        // Moving 500 blocks away leaves no player within 24 blocks. After 25 ticks the cow is
        // still there but stamped with a no-player time, and after 40 more it is removed, while
        // the persistent sheep stays.
        host.player.teleportTo(500.5, 64, 500.5);
        host.tick(25);
        assertFalse(lonely.isRemoved(), "waits noPlayerDespawnTicks");
        assertTrue(data(lonely).getLongOr("drm:no_player_since", 0L) > 0);
        host.tick(40);
        assertTrue(lonely.isRemoved(), "no player nearby");
        assertFalse(kept.isRemoved(), "persistent");
    }

    @Test
    void equipmentIsAppliedToSpawnedMobs() throws Exception {
        // Shared slot prefix: SET mode with a 0.5 drop chance, followed by the pool array.
        String set = "\"mode\":\"SET\",\"dropChance\":0.5,\"pool\":";
        // The head pool weighs a diamond helmet at 3 against an unweighted iron one. The sword
        // carries custom_data rank 3, legs have chance 0.0, offhand is CLEAR, and chest is not
        // listed, which the asserts treat as KEEP.
        start("", profile("armed", "minecraft:zombie", ",\"equipment\":{\"preventPickup\":true,\"slots\":{"
            + "\"head\":{" + set + "[{\"item\":\"minecraft:iron_helmet\"},{\"item\":\"minecraft:diamond_helmet\",\"weight\":3}]},"
            + "\"mainhand\":{" + set + "[{\"item\":\"minecraft:iron_sword\",\"nbt\":\"{components:{\\\"minecraft:custom_data\\\":{rank:3}}}\"}]},"
            + "\"legs\":{\"mode\":\"SET\",\"chance\":0.0,\"pool\":[{\"item\":\"minecraft:iron_leggings\"}]},\"offhand\":{\"mode\":\"CLEAR\"}}}"),
            profile("bare", "minecraft:pig", ",\"equipment\":{\"slots\":{\"head\":{" + set + "[{\"item\":\"minecraft:iron_helmet\"}]}}}"));
        // Sets night time, then ticks in 20-tick steps, at most 20 times, until an armed zombie
        // exists.
        host.server.overworld().setDayTime(18000);
        for (int i = 0; i < 20 && spawned("armed").isEmpty(); i++) host.tick(20);
        Mob zombie = (Mob) spawned("armed").get(0);
        assertTrue(List.of("minecraft:iron_helmet", "minecraft:diamond_helmet").contains(id(zombie, EquipmentSlot.HEAD)));
        assertEquals("minecraft:iron_sword", id(zombie, EquipmentSlot.MAINHAND));
        assertEquals("{rank:3}", String.valueOf(zombie.getItemBySlot(EquipmentSlot.MAINHAND).get(DataComponents.CUSTOM_DATA)));
        assertEquals("minecraft:air", id(zombie, EquipmentSlot.LEGS), "chance 0");
        // Head gets the configured 0.5, CLEAR writes 0 to offhand, and the untouched chest keeps
        // the usual mob default of 0.085.
        assertEquals(0.5F, zombie.getDropChance(EquipmentSlot.HEAD));
        assertEquals(0.0F, zombie.getDropChance(EquipmentSlot.OFFHAND), "CLEAR writes the slot");
        assertEquals(0.085F, zombie.getDropChance(EquipmentSlot.CHEST), "KEEP leaves it");
        assertFalse(zombie.canPickUpLoot());
        assertTrue(spawned("bare").isEmpty());
        SpawnProfile bare = SpawnControlStore.document().findProfile("bare");
        // Equipping a head slot on a pig threw IllegalArgumentException at runtime. The profile
        // was then switched off, with a reason naming the exception class.
        assertEquals("RUNTIME ERROR: IllegalArgumentException", bare.disabledReason, "a pig has no head slot");
        assertFalse(bare.enabled);
    }

    /**
     * Reads the registry id of the item in a slot; an empty slot reads as minecraft:air.
     */
    static String id(Mob mob, EquipmentSlot slot) {
        return BuiltInRegistries.ITEM.getKey(mob.getItemBySlot(slot).getItem()).toString();
    }
}
