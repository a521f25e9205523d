// Stand-in for Fabric API's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(l -> m -> { for (EndTick c : l) c.onEndTick(m); });

    private ClientTickEvents() {}

    public interface EndTick { void onEndTick(Minecraft client); }
}
