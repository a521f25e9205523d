// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event (plain, for building and running the mod here).
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public final class Event<T> {
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");
    private final Map<Identifier, List<T>> phases = new LinkedHashMap<>();
    private final Map<Identifier, Set<Identifier>> after = new HashMap<>();
    private volatile List<T> listeners = List.of();
    private final T invoker;

    /**
     * Fabric creates events through EventFactory, whose array-backed factory receives a listener
     * array; here the factory gets an Iterable that reads the current snapshot on each call, so
     * later registrations reach the same invoker.
     */
    public Event(Function<Iterable<T>, T> invokerFactory) {
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        invoker = invokerFactory.apply(() -> listeners.iterator());
    }

    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(Identifier phase, T listener) {
        phases.computeIfAbsent(Objects.requireNonNull(phase), p -> new ArrayList<>()).add(Objects.requireNonNull(listener));
        rebuild();
    }

    public synchronized void addPhaseOrdering(Identifier first, Identifier second) {
        if (first.equals(second)) throw new IllegalArgumentException("Phase ordered before itself: " + first);
        phases.computeIfAbsent(first, p -> new ArrayList<>());
        phases.computeIfAbsent(second, p -> new ArrayList<>());
        after.computeIfAbsent(second, p -> new HashSet<>()).add(first);
        rebuild();
    }

    private void rebuild() {
        List<Identifier> order = new ArrayList<>(), left = new ArrayList<>(phases.keySet());
        while (!left.isEmpty()) {
            Identifier next = left.stream().filter(p -> order.containsAll(after.getOrDefault(p, Set.of()))).findFirst().orElse(left.get(0));
            order.add(next);
            left.remove(next);
        }
        List<T> all = new ArrayList<>();
        for (Identifier phase : order) all.addAll(phases.get(phase));
        listeners = List.copyOf(all);
    }
}
