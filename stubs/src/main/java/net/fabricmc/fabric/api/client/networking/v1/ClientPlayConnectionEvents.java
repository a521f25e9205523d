// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>(l -> (h, m) -> { for (Disconnect c : l) c.onPlayDisconnect(h, m); });

    private ClientPlayConnectionEvents() {}

    public interface Disconnect { void onPlayDisconnect(ClientPacketListener handler, Minecraft client); }
}
