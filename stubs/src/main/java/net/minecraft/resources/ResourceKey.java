// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (plain, for building and running the mod here).
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) { return new ResourceKey<>(registry.identifier, id); }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) { return new ResourceKey<>(ROOT, id); }

    public Identifier identifier() { return identifier; }

    public Identifier registry() { return registry; }


    /**
     * Keys are fresh objects compared by value here; the game interns them, so there == also
     * holds.
     */
    public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.identifier.equals(identifier); }

    public int hashCode() { return 31 * registry.hashCode() + identifier.hashCode(); }

    public String toString() { return "ResourceKey[" + registry + " / " + identifier + "]"; }
}
