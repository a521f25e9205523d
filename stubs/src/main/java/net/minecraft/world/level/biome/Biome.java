// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (plain, for building and running the mod here).
package net.minecraft.world.level.biome;

public final class Biome {
}
