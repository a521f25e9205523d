// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions (plain, for building and running the mod here).
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
