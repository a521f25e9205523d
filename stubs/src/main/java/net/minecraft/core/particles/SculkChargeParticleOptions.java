// Stand-in for Minecraft's net.minecraft.core.particles.SculkChargeParticleOptions (plain, for building and running the mod here).
package net.minecraft.core.particles;

public record SculkChargeParticleOptions(float roll) implements ParticleOptions {
    public ParticleType<SculkChargeParticleOptions> getType() { return ParticleTypes.SCULK_CHARGE; }
}
