// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(l -> s -> { for (ServerStarted c : l) c.onServerStarted(s); });
    public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(l -> s -> { for (ServerStopping c : l) c.onServerStopping(s); });
    public static final Event<ServerStopped> SERVER_STOPPED = new Event<>(l -> s -> { for (ServerStopped c : l) c.onServerStopped(s); });

    private ServerLifecycleEvents() {}

    public interface ServerStarted { void onServerStarted(MinecraftServer server); }
    public interface ServerStopping { void onServerStopping(MinecraftServer server); }
    public interface ServerStopped { void onServerStopped(MinecraftServer server); }
}
