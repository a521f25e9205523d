// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerLevelEvents {
    public static final Event<Unload> UNLOAD = new Event<>(l -> (s, w) -> { for (Unload c : l) c.onLevelUnload(s, w); });

    private ServerLevelEvents() {}

    public interface Unload { void onLevelUnload(MinecraftServer server, ServerLevel level); }
}
