// Stand-in for Minecraft's net.minecraft.world.level.LightLayer (plain, for building and running the mod here).
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
