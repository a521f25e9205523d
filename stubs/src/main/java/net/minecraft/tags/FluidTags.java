// Stand-in for Minecraft's net.minecraft.tags.FluidTags (plain, for building and running the mod here).
package net.minecraft.tags;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = bind("water");
    public static final TagKey<Fluid> LAVA = bind("lava");

    private FluidTags() {}

    private static TagKey<Fluid> bind(String name) {
        TagKey<Fluid> tag = TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name));
        // Members are fixed here when the class loads, where the game reads them from data packs.
        BuiltInRegistries.FLUID.bindTag(tag, List.of(Identifier.withDefaultNamespace(name), Identifier.withDefaultNamespace("flowing_" + name)));
        return tag;
    }
}
