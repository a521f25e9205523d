// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = new Event<>(l -> (w, ch, fresh) -> { for (Load c : l) c.onChunkLoad(w, ch, fresh); });
    public static final Event<Unload> CHUNK_UNLOAD = new Event<>(l -> (w, ch) -> { for (Unload c : l) c.onChunkUnload(w, ch); });

    private ServerChunkEvents() {}

    public interface Load { void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean newlyGenerated); }
    public interface Unload { void onChunkUnload(ServerLevel level, LevelChunk chunk); }
}
