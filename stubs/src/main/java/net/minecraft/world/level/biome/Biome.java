// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (plain, for building and running the mod here).
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class Biome {
    private final Map<MobCategory, List<EntityType<?>>> mobs;

    public Biome(Map<MobCategory, List<EntityType<?>>> mobs) {
        this.mobs = mobs;
    }

    /** The biome's natural spawn list for a category (plain, unweighted). */
    public List<EntityType<?>> getMobs(MobCategory category) {
        return mobs.getOrDefault(category, List.of());
    }
}
