// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(l -> (e, w) -> { for (Load c : l) c.onLoad(e, w); });
    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(l -> (e, w) -> { for (Unload c : l) c.onUnload(e, w); });

    private ServerEntityEvents() {}

    public interface Load { void onLoad(Entity entity, ServerLevel level); }
    public interface Unload { void onUnload(Entity entity, ServerLevel level); }
}
