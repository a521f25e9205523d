// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType (plain, for building and running the mod here).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType() {
        super(null);
        setCodec(Codec.of(t -> this, p -> new net.minecraft.nbt.CompoundTag()));
    }

    public SimpleParticleType getType() { return this; }
}
