// Stand-in for Minecraft's net.minecraft.core.particles.ShriekParticleOption (plain, for building and running the mod here).
package net.minecraft.core.particles;

public record ShriekParticleOption(int delay) implements ParticleOptions {
    public ParticleType<ShriekParticleOption> getType() { return ParticleTypes.SHRIEK; }
}
