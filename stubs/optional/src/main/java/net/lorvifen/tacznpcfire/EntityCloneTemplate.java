// Stand-in for lorvifen_warfare's net.lorvifen.tacznpcfire.EntityCloneTemplate (plain, for running the mod here).
package net.lorvifen.tacznpcfire;

import java.util.List;
import net.minecraft.nbt.CompoundTag;

public record EntityCloneTemplate(String templateId, String name, EntityCloneKind kind, List<String> requiredMods, CompoundTag entityNbt) {
    @Override public CompoundTag entityNbt() { return entityNbt.copy(); }
}
