// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (plain, for building and running the mod here).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid();
    /**
     * No flowing variants exist here, unlike the game's fluids.
     */
    public static final Fluid WATER = new Fluid();
    public static final Fluid LAVA = new Fluid();

    static {
        Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("empty"), EMPTY);
        Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("water"), WATER);
        Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("lava"), LAVA);
    }

    private Fluids() {
    }
}
