package net.lorvifen.spawncontrol.platform;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class PortNbt {
    private PortNbt() {
    }

    public static CompoundTag read(ValueInput input) {
        return input.asCompoundTag();
    }

    public static void write(ValueOutput output, CompoundTag tag) {
        output.asCompoundTag().merge(tag);
    }

    public static ListTag list(CompoundTag tag, String key, int elementType) {
        ListTag list = tag.getListOrEmpty(key);
        for (Tag element : list) if (element.getId() != elementType) return new ListTag();
        return list;
    }

    public static boolean contains(CompoundTag tag, String key, int type) {
        Tag value = tag.get(key);
        return value != null && (type == Tag.TAG_ANY_NUMERIC ? value.asNumber().isPresent() : value.getId() == type);
    }

    /** Builds, but does not add, the entity a full saved tag (with "id") describes. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        try {
            return EntityType.create(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag), level, EntitySpawnReason.LOAD);
        } catch (RuntimeException exception) {
            return Optional.empty();
        }
    }

    public static CompoundTag save(Entity entity, CompoundTag into) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.level().registryAccess());
        entity.saveWithoutId(output);
        return into.merge(output.buildResult());
    }
}
