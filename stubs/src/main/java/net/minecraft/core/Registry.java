// Stand-in for Minecraft's net.minecraft.core.Registry (plain, for building and running the mod here).
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Identifier>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.registerForHolder(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { return register(registry, key.identifier(), value); }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) { return register(registry, Identifier.parse(id), value); }

    /**
     * Registries never freeze here, so entries can be added at any time, unlike Minecraft, whose
     * built-in registries reject new entries once frozen; a duplicate id throws, and each value is
     * also indexed by identity for getKey and wrapAsHolder.
     */
    public Holder.Reference<T> registerForHolder(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        Holder.Reference<T> holder = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    /**
     * An unknown id gives null even in the item and block registries, unlike Minecraft, where
     * those defaulted registries return their default value such as air.
     */
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    public T getValue(ResourceKey<T> key) { return key == null ? null : getValue(key.identifier()); }

    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(getValue(id)); }

    public Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(getValue(key)); }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public boolean containsKey(ResourceKey<T> key) { return byId.containsKey(key.identifier()); }

    public Set<Identifier> keySet() { return java.util.Collections.unmodifiableSet(byId.keySet()); }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> set = new LinkedHashSet<>();
        byId.values().forEach(h -> set.add(new AbstractMap.SimpleImmutableEntry<>(h.key(), h.value())));
        return set;
    }

    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }

    public Iterator<T> iterator() { return stream().iterator(); }

    public int size() { return byId.size(); }

    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return get(key.identifier()); }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public void bindTag(TagKey<T> tag, Collection<Identifier> ids) { tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(ids); }

    public boolean isInTag(TagKey<T> tag, Identifier id) { return tags.getOrDefault(tag, Set.of()).contains(id); }

    public Stream<TagKey<T>> listTagIds() { return tags.keySet().stream(); }

}
