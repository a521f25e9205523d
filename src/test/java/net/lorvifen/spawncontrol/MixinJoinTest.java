package net.lorvifen.spawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.platform.PortNbt;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.lorvifen.spawncontrol.runtime.SpawnContext;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mixins are applied at class load; without the transform every cast below fails. */
class MixinJoinTest {
    static StandInHost host;
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path run) throws Exception {
        host = StandInHost.start(run.toString(), "--op");
        level = host.server.overworld();
    }

    @AfterAll
    static void stop() {
        host.quit();
    }

    @Test
    void spawnControlDataTravelsWithTheSavedEntityAndLegacyRootsAreCarriedOver() throws Exception {
        Entity zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        ((SpawnEntityData) zombie).spawnControl$data(true).putString("drm:spawn_profile_id", "guards");
        CompoundTag saved = PortNbt.save(zombie, new CompoundTag());
        saved.putString("id", "minecraft:zombie");
        Entity copy = PortNbt.create(TagParser.parseCompoundFully(saved.toString()), level).orElseThrow();
        assertEquals("guards", ((SpawnEntityData) copy).spawnControl$data(false).getString("drm:spawn_profile_id").orElse(""));

        CompoundTag legacy = TagParser.parseCompoundFully("{id:\"minecraft:zombie\",ForgeData:{\"drm:a\":1,\"other:b\":2},"
            + "NeoForgeData:{\"drm_spawn_control:spawner\":\"x\",\"lorvifen_rpg_maker:spawner\":\"y\",\"lorvifen_rpg_maker:other\":3}}");
        CompoundTag data = ((SpawnEntityData) PortNbt.create(legacy, level).orElseThrow()).spawnControl$data(false);
        assertEquals(List.of("drm:a", "drm_spawn_control:spawner", "lorvifen_rpg_maker:spawner"), new ArrayList<>(new java.util.TreeSet<>(data.keySet())));
        assertNull(((SpawnEntityData) PortNbt.create(TagParser.parseCompoundFully("{id:\"minecraft:zombie\"}"), level).orElseThrow()).spawnControl$data(false));
    }

    @Test
    void blockNativeFailsOnlyUnmanagedNaturalSpawnChecks() {
        BlockPos grass = new BlockPos(8, 64, 8);
        RandomSource random = RandomSource.create(1);
        assertTrue(SpawnPlacements.checkSpawnRules(EntityType.PIG, level, EntitySpawnReason.NATURAL, grass, random));
        SpawnControlStore.document().nativePolicies.put("minecraft:pig", "BLOCK_NATIVE");
        try {
            assertFalse(SpawnPlacements.checkSpawnRules(EntityType.PIG, level, EntitySpawnReason.NATURAL, grass, random));
            assertFalse(SpawnPlacements.checkSpawnRules(EntityType.PIG, level, EntitySpawnReason.CHUNK_GENERATION, grass, random));
            assertTrue(SpawnContext.call("p", "entity:minecraft:pig",
                () -> SpawnPlacements.checkSpawnRules(EntityType.PIG, level, EntitySpawnReason.NATURAL, grass, random)));
            assertTrue(SpawnPlacements.checkSpawnRules(EntityType.PIG, level, EntitySpawnReason.COMMAND, grass, random));
            assertTrue(SpawnPlacements.checkSpawnRules(EntityType.COW, level, EntitySpawnReason.NATURAL, grass, random));
        } finally {
            SpawnControlStore.document().nativePolicies.remove("minecraft:pig");
        }
    }

    @Test
    void lorvifenKeyCategoriesSortAfterOthersInTheirOwnOrder() {
        KeyMapping spawn = new KeyMapping("key.a", com.mojang.blaze3d.platform.InputConstants.Type.KEYBOARD, 1,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("drm_spawn_control", "test")));
        KeyMapping rpg = new KeyMapping("key.b", com.mojang.blaze3d.platform.InputConstants.Type.KEYBOARD, 2,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("lorvifen_rpg_maker", "test")));
        KeyMapping vanilla = new KeyMapping("key.c", com.mojang.blaze3d.platform.InputConstants.Type.KEYBOARD, 3,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "test")));
        List<KeyMapping> sorted = new ArrayList<>(List.of(spawn, rpg, vanilla));
        Collections.sort(sorted);
        assertEquals(List.of(vanilla, rpg, spawn), sorted);
    }
}
