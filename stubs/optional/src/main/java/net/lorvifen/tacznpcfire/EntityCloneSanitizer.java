// Stand-in for lorvifen_warfare's net.lorvifen.tacznpcfire.EntityCloneSanitizer (plain: drops identity, and for mobs their AI state).
package net.lorvifen.tacznpcfire;

import net.minecraft.nbt.CompoundTag;

public final class EntityCloneSanitizer {
    public static CompoundTag sanitize(CompoundTag tag, EntityCloneKind kind) {
        CompoundTag copy = tag.copy();
        copy.remove("UUID");
        if (kind == EntityCloneKind.MOB) copy.remove("Brain");
        return copy;
    }
}
