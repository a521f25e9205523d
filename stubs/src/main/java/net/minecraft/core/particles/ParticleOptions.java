// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (plain, for building and running the mod here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
