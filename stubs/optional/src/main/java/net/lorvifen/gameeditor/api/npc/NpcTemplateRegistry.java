// Stand-in for DRM's NPC API net.lorvifen.gameeditor.api.npc.NpcTemplateRegistry (plain: templates of the registered providers).
package net.lorvifen.gameeditor.api.npc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public final class NpcTemplateRegistry {
    private static final Map<String, NpcTemplateProvider> PROVIDERS = new LinkedHashMap<>();

    public static void register(NpcTemplateProvider provider) { PROVIDERS.put(provider.namespace(), provider); }

    public static List<NpcTemplateProvider.Template> list(MinecraftServer server) {
        List<NpcTemplateProvider.Template> all = new ArrayList<>();
        for (NpcTemplateProvider provider : PROVIDERS.values()) all.addAll(provider.list(server));
        return all;
    }

    public static NpcTemplateProvider.Prepared prepare(MinecraftServer server, String reference) {
        int colon = reference.indexOf(':');
        NpcTemplateProvider provider = colon < 0 ? null : PROVIDERS.get(reference.substring(0, colon));
        if (provider == null) throw new IllegalArgumentException("npc_template_provider_missing:" + reference);
        return provider.prepare(server, reference.substring(colon + 1));
    }
}
