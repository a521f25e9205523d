// Stand-in for Mojang's com.mojang.serialization.MapCodec (plain, for building and running the mod here).
package com.mojang.serialization;

public final class MapCodec<A> {
    private final Codec<A> codec;

    public MapCodec(Codec<A> codec) { this.codec = codec; }

    public Codec<A> codec() { return codec; }
}
