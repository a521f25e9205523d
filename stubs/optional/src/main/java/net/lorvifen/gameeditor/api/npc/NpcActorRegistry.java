// Stand-in for DRM's NPC API net.lorvifen.gameeditor.api.npc.NpcActorRegistry (plain: asks each registered provider).
package net.lorvifen.gameeditor.api.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.world.entity.LivingEntity;

public final class NpcActorRegistry {
    public static final int API_VERSION = 1;
    private static final List<Function<LivingEntity, Optional<NpcActor>>> PROVIDERS = new ArrayList<>();

    public static void register(Function<LivingEntity, Optional<NpcActor>> provider) { PROVIDERS.add(provider); }

    public static Optional<NpcActor> find(LivingEntity entity) {
        for (var provider : PROVIDERS) {
            Optional<NpcActor> actor = provider.apply(entity);
            if (actor.isPresent()) return actor;
        }
        return Optional.empty();
    }
}
