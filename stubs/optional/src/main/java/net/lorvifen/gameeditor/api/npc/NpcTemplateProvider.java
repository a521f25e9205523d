// Stand-in for DRM's NPC API net.lorvifen.gameeditor.api.npc.NpcTemplateProvider (plain, for running the mod here).
package net.lorvifen.gameeditor.api.npc;

import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface NpcTemplateProvider {
    String namespace();

    List<Template> list(MinecraftServer server);

    Prepared prepare(MinecraftServer server, String path);

    interface Template {
        String id();

        String label();

        Boolean exact();
    }

    interface Prepared {
        Entity create(ServerLevel level);

        String fingerprint();

        Integer estimatedBytes();
    }
}
