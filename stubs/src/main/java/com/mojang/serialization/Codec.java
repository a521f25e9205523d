// Stand-in for Mojang's com.mojang.serialization.Codec (plain, for building and running the mod here).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<String> STRING = of(t -> ((Tag) t).asString().orElseThrow(() -> new IllegalArgumentException("Not a string: " + t)), StringTag::valueOf);
    Codec<Integer> INT = number(Tag.TAG_INT, Number::intValue);
    Codec<Long> LONG = number(Tag.TAG_LONG, Number::longValue);
    Codec<Float> FLOAT = number(Tag.TAG_FLOAT, Number::floatValue);
    Codec<Double> DOUBLE = number(Tag.TAG_DOUBLE, Number::doubleValue);
    Codec<Boolean> BOOL = of(t -> number(t).byteValue() != 0, b -> NumericTag.of(Tag.TAG_BYTE, (byte) (b ? 1 : 0)));

    private static Number number(Object tag) { return ((Tag) tag).asNumber().orElseThrow(() -> new IllegalArgumentException("Not a number: " + tag)); }

    private static <N extends Number> Codec<N> number(int id, Function<Number, N> convert) { return of(t -> convert.apply(number(t)), n -> NumericTag.of(id, n)); }

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    /**
     * Every codec made here turns its input into an NBT tag with toTag before decoding, while
     * DataFixerUpper codecs read values through the DynamicOps getters of any format.
     */
    static <A> Codec<A> of(Function<Object, A> decode, Function<A, Object> encode) {
        return new Codec<>() {
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(decode.apply(ops.toTag(input)));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                try {
                    return DataResult.success(ops.fromTag(encode.apply(value)));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).map(to); }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) { return self.encodeStart(ops, from.apply(value)); }
        };
    }
}
