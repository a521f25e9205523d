/*
 * Game tests that run against a live server level. One sets a native block policy for the pig key
 * in the shared SpawnControlStore document. It compares the placement check outside and inside
 * SpawnContext.call and under a second reason constant, then restores the policy. The other builds
 * a small arena and drives EntityTypeSpawnAdapter end to end. It then checks that the managed
 * context is gone and that the inserted entity carries its provenance tags.
 */
package net.lorvifen.spawncontrol.gametest;

import java.util.UUID;

import net.lorvifen.spawncontrol.api.NativeSpawnPolicy;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.lorvifen.spawncontrol.profile.SpawnControlDocument;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.runtime.EntityTypeSpawnAdapter;
import net.lorvifen.spawncontrol.runtime.SpawnAttemptResult;
import net.lorvifen.spawncontrol.runtime.SpawnContext;
import net.lorvifen.spawncontrol.scheduler.SpawnBudget;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1317;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_4516;
import net.minecraft.class_6302;

public final class SpawnControlGameTests {
    private static final String EMPTY_TEMPLATE = "bastion/mobs/empty";

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 40)
    public static void nativePolicyBlocksOnlyUnmanagedNaturalSpawns(class_4516 helper) {
        String key = "minecraft:pig";
        SpawnControlDocument doc = SpawnControlStore.document();
        // put returns the previous value, or null when the key had no policy; the finally block
        // uses it to restore the document exactly.
        String old = doc.nativePolicies.put(key, NativeSpawnPolicy.BLOCK_NATIVE.name());
        helper.method_35984(new class_2338(1, 0, 1), class_2246.field_10219);
        helper.method_35984(new class_2338(2, 1, 1), class_2246.field_10171);
        helper.method_36003(4L, () -> {
            try {
                class_2338 pos = helper.method_36052(new class_2338(1, 1, 1));
                class_3218 level = helper.method_35943();
                helper.method_49994(class_1317.method_20638(class_1299.field_6093, level, class_3730.field_16459, pos,
                        level.method_8409()), "native policy blocked actual Fabric placement hook");
                // The same check runs as a managed spawn for target "entity:minecraft:pig". Its
                // result comes back untyped, hence the Boolean cast.
                boolean managed = (Boolean) SpawnContext.call("gametest", "entity:" + key,
                        () -> class_1317.method_20638(class_1299.field_6093, level, class_3730.field_16459, pos,
                                level.method_8409()));
                helper.method_46226(managed, "managed spawn bypass preserves vanilla rules");
                // Per its message, this check with another reason constant is expected to pass
                // even though the block policy is in place.
                helper.method_46226(class_1317.method_20638(class_1299.field_6093, level, class_3730.field_16462, pos,
                        level.method_8409()), "command not blocked");
            } finally {
                // The document is shared store state, so the block entry must not outlive this
                // test. Restoration runs even when a check throws.
                if (old == null) doc.nativePolicies.remove(key);
                else doc.nativePolicies.put(key, old);
            }
            helper.method_36036();
        });
    }

    @class_6302(method_35936 = "fabric-gametest-api-v1:empty", method_35932 = 80, method_35937 = 2L)
    public static void entityAdapterRunsFullFabricSpawnPipeline(class_4516 helper) {
        class_2338 spawnRelative = new class_2338(1, 1, 1);
        helper.method_35984(new class_2338(1, 0, 1), class_2246.field_10219);
        helper.method_35984(new class_2338(2, 1, 1), class_2246.field_10171);
        // Fills x 0..2, y 1..3, z 0..2 above the floor with field_10124: 27 positions minus one
        // skipped gives 26. The spawn point (1,1,1) lies inside this volume.
        for (int x = 0; x <= 2; x++) {
            for (int y = 1; y <= 3; y++) {
                for (int z = 0; z <= 2; z++) {
                    // Skips (2,1,1) so the block placed there just above is not overwritten.
                    if (x == 2 && y == 1 && z == 1) continue;
                    helper.method_35984(new class_2338(x, y, z), class_2246.field_10124);
                }
            }
        }
        helper.method_36003(4L, () -> {
            SpawnProfile profile = new SpawnProfile();
            profile.id = "gametest_pig";
            profile.displayName = "GameTest Pig";
            profile.enabled = true;
            profile.entityId = "minecraft:pig";
            // A minimal enabled profile with only an id, name and entity id. The budget comes from
            // default BudgetSettings.
            SpawnAttemptResult result = new EntityTypeSpawnAdapter().spawn(
                    helper.method_35943(), profile, helper.method_36052(spawnRelative), null,
                    new SpawnBudget(new SpawnControlDocument.BudgetSettings()), null);
            helper.method_46226(result.success(), "Fabric EntityType adapter failed: " + result.reason());
            // The adapter must not leave the context reporting a managed spawn once it returns.
            helper.method_49994(SpawnContext.isManagedSpawn(), "managed spawn context leaked after the adapter returned");
            // On success the result's reason carries the spawned entity's UUID string, which is
            // used to find the entity in the level.
            class_1297 entity = helper.method_35943().method_14190(UUID.fromString(result.reason()));
            helper.method_46226(entity != null && entity.method_5864() == class_1299.field_6093, "adapter did not insert the expected pig");
            // The three tags read through SpawnEntityData.of must be true, the profile id and the
            // profile's targetKey().
            helper.method_46226(SpawnEntityData.of(entity).method_10577("drm:natural_spawned"),
                    "generated entity is missing its natural-spawn provenance tag");
            helper.method_46226(profile.id.equals(SpawnEntityData.of(entity).method_10558("drm:spawn_profile_id")),
                    "generated entity is missing its profile provenance tag");
            helper.method_46226(profile.targetKey().equals(SpawnEntityData.of(entity).method_10558("drm:spawn_target_id")),
                    "generated entity is missing its target provenance tag");
            helper.method_36036();
        });
    }
}
