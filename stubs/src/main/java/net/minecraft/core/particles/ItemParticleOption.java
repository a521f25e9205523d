// Stand-in for Minecraft's net.minecraft.core.particles.ItemParticleOption (plain, for building and running the mod here).
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStackTemplate;

public record ItemParticleOption(ParticleType<ItemParticleOption> getType, ItemStackTemplate item) implements ParticleOptions {
}
