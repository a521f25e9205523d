// Stand-in for Minecraft's net.minecraft.nbt.Tag (plain, for building and running the mod here).
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    int TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12,
            TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    default Optional<String> asString() { return Optional.empty(); }

    default Optional<Number> asNumber() { return Optional.empty(); }

    default Optional<CompoundTag> asCompound() { return Optional.empty(); }

    default Optional<ListTag> asList() { return Optional.empty(); }
}
