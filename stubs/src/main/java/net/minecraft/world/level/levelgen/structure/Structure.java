// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure (plain, for building and running the mod here).
package net.minecraft.world.level.levelgen.structure;

public final class Structure {
}
