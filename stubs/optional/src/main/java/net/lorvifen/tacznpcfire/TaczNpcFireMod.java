// Stand-in for lorvifen_warfare's net.lorvifen.tacznpcfire.TaczNpcFireMod (plain: marks a spawned clone).
package net.lorvifen.tacznpcfire;

import net.minecraft.world.entity.LivingEntity;

public final class TaczNpcFireMod {
    public static void prepareClonedNpc(LivingEntity entity) { entity.addTag("lorvifen_warfare:clone"); }
}
