// Stand-in for Minecraft's net.minecraft.world.level.redstone.Orientation (plain, for building and running the mod here).
package net.minecraft.world.level.redstone;

import net.minecraft.core.Direction;

public record Orientation(Direction front, Direction up) {
}
