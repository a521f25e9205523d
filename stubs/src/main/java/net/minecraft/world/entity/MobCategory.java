// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (plain, for building and running the mod here).
package net.minecraft.world.entity;

import java.util.Locale;

/**
 * Unlike Minecraft, has no AXOLOTLS or UNDERGROUND_WATER_CREATURE constants and no field getters.
 */
public enum MobCategory {
    MONSTER(70, false, false, 128),
    CREATURE(10, true, true, 128),
    AMBIENT(15, true, false, 128),
    WATER_CREATURE(5, true, false, 128),
    WATER_AMBIENT(20, true, false, 64),
    MISC(-1, true, true, 128);

    private final int max;
    private final boolean friendly;
    private final boolean persistent;
    private final int despawnDistance;

    MobCategory(int max, boolean friendly, boolean persistent, int despawnDistance) {
        this.max = max;
        this.friendly = friendly;
        this.persistent = persistent;
        this.despawnDistance = despawnDistance;
    }

    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
