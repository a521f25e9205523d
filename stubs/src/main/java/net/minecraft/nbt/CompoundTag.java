// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (plain, for building and running the mod here).
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public class CompoundTag implements Tag {
    /**
     * Decoding casts the input to a CompoundTag and copies it, unlike Minecraft, whose codec
     * converts input from any format through NbtOps.
     */
    public static final Codec<CompoundTag> CODEC = Codec.of(t -> ((CompoundTag) t).copy(), CompoundTag::copy);
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return TAG_COMPOUND; }

    public Tag get(String key) { return tags.get(key); }

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putString(String key, String value) { put(key, new StringTag(value)); }

    public void putByte(String key, byte value) { put(key, NumericTag.of(TAG_BYTE, value)); }

    public void putShort(String key, short value) { put(key, NumericTag.of(TAG_SHORT, value)); }

    public void putInt(String key, int value) { put(key, NumericTag.of(TAG_INT, value)); }

    public void putLong(String key, long value) { put(key, NumericTag.of(TAG_LONG, value)); }

    public void putFloat(String key, float value) { put(key, NumericTag.of(TAG_FLOAT, value)); }

    public void putDouble(String key, double value) { put(key, NumericTag.of(TAG_DOUBLE, value)); }

    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public Tag remove(String key) { return tags.remove(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public Set<Map.Entry<String, Tag>> entrySet() { return tags.entrySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    private Optional<Number> number(String key) { return tags.containsKey(key) ? tags.get(key).asNumber() : Optional.empty(); }

    private <T> Optional<T> num(String key, Function<Number, T> f) { return number(key).map(f); }

    public Optional<String> getString(String key) { return tags.containsKey(key) ? tags.get(key).asString() : Optional.empty(); }

    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    public Optional<Byte> getByte(String key) { return num(key, Number::byteValue); }

    public byte getByteOr(String key, byte fallback) { return getByte(key).orElse(fallback); }

    public Optional<Short> getShort(String key) { return num(key, Number::shortValue); }

    public short getShortOr(String key, short fallback) { return getShort(key).orElse(fallback); }

    public Optional<Integer> getInt(String key) { return num(key, Number::intValue); }

    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }

    public Optional<Long> getLong(String key) { return num(key, Number::longValue); }

    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }

    public Optional<Float> getFloat(String key) { return num(key, Number::floatValue); }

    public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }

    public Optional<Double> getDouble(String key) { return num(key, Number::doubleValue); }

    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }

    public Optional<Boolean> getBoolean(String key) { return num(key, n -> n.byteValue() != 0); }

    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }

    public Optional<CompoundTag> getCompound(String key) { return tags.containsKey(key) ? tags.get(key).asCompound() : Optional.empty(); }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(String key) { return tags.containsKey(key) ? tags.get(key).asList() : Optional.empty(); }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> put(k, v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag own ? own.merge(c) : v.copy()));
        return this;
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public Optional<CompoundTag> asCompound() { return Optional.of(this); }

    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    public int hashCode() { return tags.hashCode(); }

    public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(v));
        return b.append('}').toString();
    }
}
