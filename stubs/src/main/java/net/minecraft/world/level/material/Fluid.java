// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (plain, for building and running the mod here).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    private final FluidState state = new FluidState(this);

    public FluidState defaultFluidState() {
        return state;
    }

    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
