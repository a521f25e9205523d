// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (plain, for building and running the mod here).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Stream<Registry<?>> registries();

    interface Frozen extends RegistryAccess {
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new ImmutableRegistryAccess(registries.stream().map(r -> (Registry<?>) r).toList());
    }

    final class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) { registries.forEach(r -> this.registries.put(r.key(), r)); }

        @SuppressWarnings("unchecked")
        public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<?> found = registries.get(key);
            // Falls back to the built-in registries for keys it was not given, unlike Minecraft,
            // whose immutable access holds only its own registries.
            if (found == null) found = BuiltInRegistries.REGISTRY.getValue(key.identifier());
            return Optional.ofNullable((Registry<T>) found);
        }

        public Stream<Registry<?>> registries() { return registries.values().stream(); }
    }
}
