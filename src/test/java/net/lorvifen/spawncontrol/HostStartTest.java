package net.lorvifen.spawncontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.StandInHost;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostStartTest {
    static final String PROFILE = """
        {"schemaVersion":4,"profiles":[{"id":"pigs","displayName":"Pigs","enabled":true,"entityId":"minecraft:pig",
         "chance":1.0,"intervalTicks":1,"minPlayerDistance":4,"maxPlayerDistance":24,"spawnRadius":24,"groupMin":2,"groupMax":2,
         "despawnWhenNoPlayer":false}]}""";

    @Test
    void hostStartsTheModSpawnsTaggedMobsAndKeepsThemAcrossARestart(@TempDir Path run) throws Exception {
        Path config = run.resolve("config/lorvifen_rpg_maker/spawn_control/spawn_control.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, PROFILE);
        StandInHost host = StandInHost.start(run.toString(), "--op");
        assertEquals("pigs", SpawnControlStore.document().profiles.get(0).id);
        host.run("tick 40");
        long pigs = pigs(host);
        assertTrue(pigs >= 2, "profile spawned pigs: " + pigs);
        host.run("entities");
        host.quit();

        StandInHost again = StandInHost.start(run.toString(), "--op");
        assertTrue(pigs(again) >= pigs, "saved pigs came back with their tags");
        again.quit();
    }

    private static long pigs(StandInHost host) {
        return host.server.overworld().getAllEntities().stream().filter(e -> e.getType() == EntityType.PIG)
            .filter(e -> ((SpawnEntityData) e).spawnControl$data(false) != null && tagged(e)).count();
    }

    private static boolean tagged(Entity e) {
        return ((SpawnEntityData) e).spawnControl$data(false).getString("drm:spawn_profile_id").orElse("").equals("pigs");
    }
}
