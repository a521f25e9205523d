/*
 * Mod entry point that runs every registration step once at startup, then ties server events to
 * the spawn services. The counter, scheduler and store are reached through static calls, so their
 * state lives as long as the process. On server start they are emptied before the store attaches
 * to the new server. On shutdown they are emptied again before the store detaches. Each
 * end-of-tick event drives the scheduler, and entity load and unload events keep the counter in
 * step with the entities currently loaded.
 */
package net.lorvifen.spawncontrol;

import com.mojang.logging.LogUtils;

import net.lorvifen.spawncontrol.compat.drm.DrmCompat;
import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.counter.SpawnCounterService;
import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.lorvifen.spawncontrol.persistence.SpawnControlStore;
import net.lorvifen.spawncontrol.scheduler.SpawnScheduler;
import net.lorvifen.spawncontrol.spawner.SpawnerInteractions;
import net.lorvifen.spawncontrol.spawner.SpawnerNetwork;
import net.lorvifen.spawncontrol.spawner.SpawnerRegistry;
import net.lorvifen.spawncontrol.spawner.SpawnerRuntime;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;

public final class DrmSpawnControlMod implements ModInitializer {
    public static final String MOD_ID = "drm_spawn_control";
    public static final String EDITOR_ID = "spawn_control";
    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        DrmCompat.registerEditorIfPresent();
        SpawnerRegistry.register();
        SpawnControlNetwork.register();
        SpawnerNetwork.register();
        // Runs after both network registrations, so the spawner channel's payloads are registered
        // once those setups have run.
        SpawnControlNetwork.spawnerChannel().registerPayloads();
        SpawnerRuntime.register();
        SpawnerInteractions.register();
        // Vehicle commands are added each time the command dispatcher is built, not only at
        // startup.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> VehicleSpawnSupport.register(dispatcher));

        // Counters and scheduled work are cleared before the store attaches, so nothing queued or
        // counted under an earlier server in the same process carries into this one.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            SpawnCounterService.clear();
            SpawnScheduler.reset();
            SpawnControlStore.attach(server);
        });
        // The scheduler is reset first so no queued spawn can run against a store that is being
        // detached.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SpawnScheduler.reset();
            SpawnCounterService.clear();
            SpawnControlStore.detach(server);
        });
        ServerTickEvents.END_SERVER_TICK.register(SpawnScheduler::onServerTick);
        // Load and unload form a pair: every entity registered here should be unregistered on the
        // matching unload, or counts drift upward.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> SpawnCounterService.register(entity));
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> SpawnCounterService.unregister(entity));
        LOGGER.info("Spawn Control Fabric loaded; DRM integration: {}", DrmCompat.isLoaded());
    }
}
