package net.lorvifen.spawncontrol.persistence;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class SpawnControlPaths {
    private SpawnControlPaths() {
    }

    /**
     * Absolute and normalized, so a relative server directory still yields a stable path ending in
     * config/lorvifen_rpg_maker/spawn_control.
     */
    public static Path root(MinecraftServer server) {
        return server.getServerDirectory()
            .toAbsolutePath()
            .normalize()
            .resolve("config")
            .resolve("lorvifen_rpg_maker")
            .resolve("spawn_control");
    }
}
