package net.lorvifen.spawncontrol.spawner;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeSet;

final class SpawnerSchedule<T> {
    private record Entry<T>(T value, long tick, long order) {
    }

    private final Map<T, Entry<T>> entries = new IdentityHashMap<>();
    private final TreeSet<Entry<T>> queue = new TreeSet<>(
            Comparator.<Entry<T>>comparingLong(Entry::tick).thenComparingLong(Entry::order));
    private long order;

    void schedule(T value, long tick) {
        cancel(value);
        Entry<T> entry = new Entry<>(value, tick, order++);
        entries.put(value, entry);
        queue.add(entry);
    }

    void cancel(T value) {
        Entry<T> entry = entries.remove(value);
        if (entry != null) queue.remove(entry);
    }

    T poll(long now) {
        if (queue.isEmpty() || queue.first().tick() > now) return null;
        Entry<T> entry = queue.pollFirst();
        entries.remove(entry.value());
        return entry.value();
    }
}
