// Stand-in for Minecraft's net.minecraft.core.particles.DustColorTransitionOptions (plain, for building and running the mod here).
package net.minecraft.core.particles;

public record DustColorTransitionOptions(int fromColor, int toColor, float scale) implements ParticleOptions {
    public ParticleType<DustColorTransitionOptions> getType() { return ParticleTypes.DUST_COLOR_TRANSITION; }
}
