// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (plain, for building and running the mod here).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunkNow(x, z);
    }
}
