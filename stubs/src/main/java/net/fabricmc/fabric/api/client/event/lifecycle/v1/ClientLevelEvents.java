// Stand-in for Fabric API's net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientLevelEvents {
    public static final Event<AfterClientLevelChange> AFTER_CLIENT_LEVEL_CHANGE = new Event<>(l -> (m, w) -> { for (AfterClientLevelChange c : l) c.afterLevelChange(m, w); });

    private ClientLevelEvents() {}

    public interface AfterClientLevelChange { void afterLevelChange(Minecraft client, ClientLevel level); }
}
