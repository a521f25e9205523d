// Stand-in for Minecraft's net.minecraft.core.Holder (plain, for building and running the mod here).
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default boolean is(Identifier id) { return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

    default boolean is(TagKey<T> tag) { return false; }

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    static <T> Holder<T> direct(T value) { return () -> value; }

    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        public T value() { return value; }

        public ResourceKey<T> key() { return key; }

        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        public boolean is(TagKey<T> tag) { return registry.isInTag(tag, key.identifier()); }

        public Stream<TagKey<T>> tags() { return registry.listTagIds().filter(this::is); }

        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
