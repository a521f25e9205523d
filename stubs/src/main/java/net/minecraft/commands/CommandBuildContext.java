// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext (plain, for building and running the mod here).
package net.minecraft.commands;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;

public record CommandBuildContext(HolderLookup.Provider registries, FeatureFlagSet enabledFeatures) implements HolderLookup.Provider {
    public static CommandBuildContext simple(HolderLookup.Provider registries, FeatureFlagSet enabledFeatures) { return new CommandBuildContext(registries, enabledFeatures); }

    /**
     * Lookups go straight to the wrapped registries, where Minecraft's simple context also filters
     * them by the enabled feature flags.
     */
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) { return registries.lookup(key); }
}
