// Stand-in for Minecraft's net.minecraft.nbt.ListTag (plain, for building and running the mod here).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte getId() { return TAG_LIST; }

    public Tag get(int index) { return list.get(index); }

    public int size() { return list.size(); }

    public Tag set(int index, Tag tag) { return list.set(index, tag); }

    public void add(int index, Tag tag) { list.add(index, tag); }

    public Tag remove(int index) { return list.remove(index); }

    public Optional<CompoundTag> getCompound(int index) { return index < size() ? get(index).asCompound() : Optional.empty(); }

    public CompoundTag getCompoundOrEmpty(int index) { return getCompound(index).orElseGet(CompoundTag::new); }

    public Optional<String> getString(int index) { return index < size() ? get(index).asString() : Optional.empty(); }

    public String getStringOr(int index, String fallback) { return getString(index).orElse(fallback); }

    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    public Optional<ListTag> asList() { return Optional.of(this); }

    public String toString() { return list.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]")); }
}
