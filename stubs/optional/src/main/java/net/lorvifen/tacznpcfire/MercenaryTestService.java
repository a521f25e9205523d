// Stand-in for lorvifen_warfare's net.lorvifen.tacznpcfire.MercenaryTestService (plain: clears a clone's runtime tags).
package net.lorvifen.tacznpcfire;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;

final class MercenaryTestService {
    private static void clearCloneRuntimeMarkers(LivingEntity entity) {
        for (String tag : List.copyOf(entity.getTags())) if (tag.startsWith("lorvifen_warfare:runtime")) entity.removeTag(tag);
    }
}
