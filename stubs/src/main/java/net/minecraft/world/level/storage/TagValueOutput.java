// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput (plain, for building and running the mod here).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag output;

    private TagValueOutput(ProblemReporter reporter, CompoundTag output) {
        this.reporter = reporter;
        this.output = output;
    }

    /**
     * The lookup argument is ignored in this stub, so codecs encode through plain NbtOps with no
     * registry context, unlike Minecraft, which builds registry-aware ops from the lookup.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) { return new TagValueOutput(reporter, new CompoundTag()); }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) { return new TagValueOutput(reporter, new CompoundTag()); }

    public <T> void store(String key, Codec<T> codec, T value) {
        var result = codec.encodeStart(NbtOps.INSTANCE, value);
        result.result().ifPresent(tag -> output.put(key, tag));
        result.errorMessage().ifPresent(m -> reporter.report(key + ": " + m));
    }

    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) store(key, codec, value);
    }

    public void putBoolean(String key, boolean value) { output.putBoolean(key, value); }

    public void putByte(String key, byte value) { output.putByte(key, value); }

    public void putShort(String key, short value) { output.putShort(key, value); }

    public void putInt(String key, int value) { output.putInt(key, value); }

    public void putLong(String key, long value) { output.putLong(key, value); }

    public void putFloat(String key, float value) { output.putFloat(key, value); }

    public void putDouble(String key, double value) { output.putDouble(key, value); }

    public void putString(String key, String value) { output.putString(key, value); }

    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(reporter, child);
    }

    public void discard(String key) { output.remove(key); }

    public boolean isEmpty() { return output.isEmpty(); }

    public CompoundTag asCompoundTag() { return output; }

    public CompoundTag buildResult() { return output; }
}
