/*
 * Exercises the spawn-control pieces against a real server level. run lays out blocks through h
 * and defers runNow through h.method_36003, turning any failure into an AssertionError. runNow
 * checks SpawnLocations biome and structure matching, and GuardLedger reservation, occupancy,
 * persistence and cooldown rules. It also checks EquipmentService on a real mob and that
 * SpawnScheduler.spawnSquad refuses a duplicate group at one site. It writes a temporary structure
 * start into the chunk at pos and restores the previous start and references in finally.
 */
package net.lorvifen.spawncontrol.scheduler;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.lorvifen.spawncontrol.condition.SpawnLocations;
import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.profile.EquipmentSettings;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.runtime.EquipmentService;
import net.lorvifen.spawncontrol.runtime.SpawnAttemptResult;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1452;
import net.minecraft.class_1642;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2818;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3447;
import net.minecraft.class_3449;
import net.minecraft.class_4516;
import net.minecraft.class_6624;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

public final class GuardWorldChecks {
    public static void run(class_4516 h) {
        // Fills x and z 0 to 3 and y 1 to 3 with class_2246.field_10124. It then sets field_10219
        // at (1, 0, 1), directly below the (1, 1, 1) position runNow uses, and field_10171 at (2,
        // 1, 1).
        for (int x = 0; x < 4; x++) {
            for (int y = 1; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    h.method_35984(new class_2338(x, y, z), class_2246.field_10124);
                }
            }
        }
        h.method_35984(new class_2338(1, 0, 1), class_2246.field_10219);
        h.method_35984(new class_2338(2, 1, 1), class_2246.field_10171);

        h.method_36003(5L, () -> {
            try {
                runNow(h);
            } catch (Throwable failure) {
                failure.printStackTrace();
                throw new AssertionError("guard check: " + failure, failure);
            }
        });
    }

    private static void runNow(class_4516 h) throws Exception {
        class_3218 level = h.method_35943();
        class_2338 pos = h.method_36052(new class_2338(1, 1, 1));
        SpawnProfile profile = new SpawnProfile();
        // The id includes pos.method_10063() so records from this run can be picked out of
        // SpawnCounterService at the end.
        profile.id = "guard_test_" + pos.method_10063();
        profile.enabled = true;
        profile.entityId = "minecraft:pig";

        class_6880<class_1959> biome = level.method_23753(pos);
        String biomeId = biome.method_40230().orElseThrow().method_29177().toString();
        profile.biomeIds.add(biomeId);
        check(SpawnLocations.biome(level, profile, pos), "biome ID matches");
        // Adding the same ID to excludedBiomes must flip the result while the inclusion is still
        // present.
        profile.excludedBiomes.add(biomeId);
        check(!SpawnLocations.biome(level, profile, pos), "exclusion overrides inclusion");
        profile.excludedBiomes.clear();
        // Replaces biomeIds with a single #tag entry built from the biome's first tag; skipped
        // when the biome has no tag.
        biome.method_40228().findFirst().ifPresent(tag -> {
            profile.biomeIds = new ArrayList<>(List.of("#" + tag.comp_327()));
            check(SpawnLocations.biome(level, profile, pos), "biome tags match");
        });

        class_2378<class_3195> registry = level.method_30349().method_30530(class_7924.field_41246);
        // Uses whichever structure the registry iterates first; the checks below only compare
        // against its own ID.
        class_3195 structure = registry.iterator().next();
        String id = registry.method_10221(structure).toString();
        profile.structures.add(id);

        class_3447 piece = new class_3447(level.method_8409(), pos.method_10263(),
                                          pos.method_10260());
        // Shifts the piece vertically by pos y minus method_35416 of its method_14935 value; for
        // example, pos y -60 against 64 there moves it by -124.
        piece.method_14922(0, pos.method_10264() - piece.method_14935().method_35416(), 0);
        class_3449 start = new class_3449(structure, new class_1923(pos), 0, new class_6624(List.of(piece)));
        class_2818 chunk = level.method_8500(pos);
        // The prior start and a copy of the reference set are captured before the writes below, so
        // finally can put the chunk back as it was.
        class_3449 old = chunk.method_12181(structure);
        LongOpenHashSet oldRefs = new LongOpenHashSet(chunk.method_12180(structure));
        chunk.method_12184(structure, start);
        chunk.method_12182(structure, chunk.method_12004().method_8324());
        try {
            check(SpawnLocations.structures(level, profile, pos), "saved world structure is recognized");
            // The site string is the ledger key for every occupancy check that follows.
            String site = SpawnLocations.site(level, profile, pos);
            check(!site.isEmpty(), "stable structure instance identity");
            profile.excludedStructures.add(id);
            check(!SpawnLocations.structures(level, profile, pos), "structure exclusion wins");
            profile.excludedStructures.clear();

            GuardLedger ledger = new GuardLedger();
            // The second reserve on the same key must fail, and cancelReservation must free the
            // key again.
            check(ledger.reserve("reservation", 0L) && !ledger.reserve("reservation", 0L),
                  "reentrant requests share a reservation");
            ledger.cancelReservation("reservation");
            check(ledger.available("reservation", 0L), "failed preparation releases reservation");
            UUID a = UUID.randomUUID();
            UUID b = UUID.randomUUID();
            // Both players occupy the site with a cooldown argument of 40; releasing a at 10 still
            // leaves b, so the site stays taken at 100.
            ledger.occupy(site, List.of(a, b), 40);
            check(!ledger.available(site, 0L), "multiple players share occupied site");
            ledger.release(a, 10L);
            check(!ledger.available(site, 100L), "partial loss cannot respawn squad");
            // Round-trips the ledger through method_75 into a fresh class_2487 and back through
            // GuardLedger.load.
            ledger = GuardLedger.load(ledger.method_75(new class_2487(), null));
            check(!ledger.available(site, 100L), "occupancy survives restart");
            // With b released at 100, the site opens at 100 + 40 = 140: it is still taken at 139
            // and free at 140.
            ledger.release(b, 100L);
            check(!ledger.available(site, 139L) && ledger.available(site, 140L),
                  "last removal starts cooldown");

            // Applies equipment through the same EquipmentService call the spawn adapters use,
            // then discards the actor.
            class_1642 actor = (class_1642) class_1299.field_6051.method_5883(level);
            EquipmentSettings gear = new EquipmentSettings();
            EquipmentSettings.Choice choice =
                    new EquipmentSettings.Choice();
            choice.item = "minecraft:iron_sword";
            gear.slot("mainhand").mode = "SET";
            gear.slot("mainhand").pool.add(choice);
            EquipmentService.apply(actor, gear);
            check(actor.method_6047().method_31574(class_1802.field_8371),
                  "real mob receives equipment");
            actor.method_31472();

            class_1452 member = (class_1452) class_1299.field_6093.method_5883(level);
            // Uses the level's saved GuardLedger; unregistering a member that still exists must
            // keep the site taken even at Long.MAX_VALUE.
            GuardLedger saved = GuardLedger.get(level);
            saved.occupy(site, List.of(member.method_5667()), 40);
            SpawnCounterService.unregister(member);
            check(!saved.available(site, Long.MAX_VALUE), "unloaded member retains site");
            // After method_31472, unregister must release the member and start the 40 cooldown, so
            // the site is still taken at method_8510 plus 39.
            member.method_31472();
            SpawnCounterService.unregister(member);
            check(!saved.available(site, level.method_8510() + 39L),
                  "destroyed member releases with cooldown");

            // The new id keeps this squad's records apart from anything the earlier checks left
            // behind.
            profile.id = profile.id + "_spawn";
            profile.groupMax = 1;
            profile.groupMin = 1;
            // spawnSquad is private and reached by reflection; group size is pinned to exactly 1.
            Method spawn = SpawnScheduler.class.getDeclaredMethod(
                    "spawnSquad", class_3218.class, SpawnProfile.class, class_2338.class,
                    class_3222.class, SpawnBudget.class);
            spawn.setAccessible(true);
            SpawnBudget budget = new SpawnBudget(new SpawnControlDocument.BudgetSettings());
            SpawnAttemptResult result = (SpawnAttemptResult) spawn.invoke(
                    null, level, profile, pos, null, budget);
            check(result.success(), "natural structure group inserted: " + result.reason());
            // The second attempt gets a fresh budget, so running out of budget is not what stops
            // it.
            SpawnAttemptResult duplicate = (SpawnAttemptResult) spawn.invoke(
                    null, level, profile, pos, null, new SpawnBudget(new SpawnControlDocument.BudgetSettings()));
            check(!duplicate.success(), "another player cannot duplicate the same structure group");
            // Discards every still-loaded entity recorded under this profile id.
            for (SpawnCounterService.Record record : SpawnCounterService.records()) {
                if (record.profileId().equals(profile.id)) {
                    class_1297 entity = level.method_14190(record.uuid());
                    if (entity != null) {
                        entity.method_31472();
                    }
                }
            }
        } finally {
            // Drops the temporary start if the chunk had none, otherwise puts the old one back,
            // then reinstates the saved references.
            HashMap<class_3195, class_3449> restored =
                    new HashMap<>(chunk.method_12016());
            if (old == null) {
                restored.remove(structure);
            } else {
                restored.put(structure, old);
            }
            chunk.method_12034(restored);
            HashMap<class_3195, LongSet> references =
                    new HashMap<>(chunk.method_12179());
            references.put(structure, oldRefs);
            chunk.method_12183(references);
        }
        // Reached only when no check threw.
        h.method_36036();
    }

    /**
     * The thrown AssertionError is wrapped again by the catch in run.
     */
    static void check(boolean value, String message) {
        if (!value) {
            throw new AssertionError(message);
        }
    }
}
