// Stand-in for Minecraft's net.minecraft.world.level.GameType (plain, for building and running the mod here).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
