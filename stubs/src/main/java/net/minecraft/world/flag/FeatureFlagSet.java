// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet (plain, for building and running the mod here).
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    public static FeatureFlagSet of(String... flags) { return new FeatureFlagSet(Set.of(flags)); }
    public boolean contains(String flag) { return flags.contains(flag); }
}
