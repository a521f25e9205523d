// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(l -> s -> { for (EndTick c : l) c.onEndTick(s); });

    private ServerTickEvents() {}

    public interface EndTick { void onEndTick(MinecraftServer server); }
}
