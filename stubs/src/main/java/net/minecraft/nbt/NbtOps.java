// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (plain, for building and running the mod here).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    public Object toTag(Tag value) { return value; }

    public Tag fromTag(Object tag) { return (Tag) tag; }
}
