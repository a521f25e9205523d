// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput (plain, for building and running the mod here).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag input) { return new TagValueInput(reporter, lookup, input); }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        if (!input.contains(key)) return Optional.empty();
        // Parses with plain NbtOps and never uses the lookup, whereas the game parses with
        // registry-aware ops, so registry-dependent codecs can fail here.
        var result = codec.parse(NbtOps.INSTANCE, input.get(key));
        result.errorMessage().ifPresent(m -> reporter.report(key + ": " + m));
        return result.result();
    }

    public Optional<ValueInput> child(String key) { return input.getCompound(key).map(c -> new TagValueInput(reporter, lookup, c)); }

    public ValueInput childOrEmpty(String key) { return new TagValueInput(reporter, lookup, input.getCompoundOrEmpty(key)); }

    public boolean getBooleanOr(String key, boolean fallback) { return input.getBooleanOr(key, fallback); }

    public byte getByteOr(String key, byte fallback) { return input.getByteOr(key, fallback); }

    public short getShortOr(String key, short fallback) { return input.getShortOr(key, fallback); }

    public Optional<Integer> getInt(String key) { return input.getInt(key); }

    public int getIntOr(String key, int fallback) { return input.getIntOr(key, fallback); }

    public Optional<Long> getLong(String key) { return input.getLong(key); }

    public long getLongOr(String key, long fallback) { return input.getLongOr(key, fallback); }

    public float getFloatOr(String key, float fallback) { return input.getFloatOr(key, fallback); }

    public double getDoubleOr(String key, double fallback) { return input.getDoubleOr(key, fallback); }

    public Optional<String> getString(String key) { return input.getString(key); }

    public String getStringOr(String key, String fallback) { return input.getStringOr(key, fallback); }

    public Set<String> keySet() { return input.keySet(); }

    public HolderLookup.Provider lookup() { return lookup; }

    public CompoundTag asCompoundTag() { return input; }
}
