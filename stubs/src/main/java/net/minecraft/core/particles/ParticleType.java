// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType (plain, for building and running the mod here).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {
    private MapCodec<T> codec;

    public ParticleType(Codec<T> codec) { this.codec = codec == null ? null : new MapCodec<>(codec); }

    protected void setCodec(Codec<T> codec) { this.codec = new MapCodec<>(codec); }

    public MapCodec<T> codec() { return codec; }

    public String toString() { return String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(this)); }
}
