// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (plain, for building and running the mod here).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        // A tag named like the fluid also matches here, unlike the game.
        return !isEmpty() && id != null && (id.equals(tag.location()) || BuiltInRegistries.FLUID.isInTag(tag, id));
    }
}
