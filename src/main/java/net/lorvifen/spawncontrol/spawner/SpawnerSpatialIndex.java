/*
 * Groups values into 32-block square cells on the x/z plane, so nearby values can be found without
 * scanning them all. query returns every value in the cells its square touches, so some of them
 * may lie beyond the radius. Each cell's values are copied into a snapshot on first query, and the
 * snapshot is reused until that cell changes.
 */
package net.lorvifen.spawncontrol.spawner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public final class SpawnerSpatialIndex<T> {
    private static final int CELL = 32;
    private static final class Bucket<T> { final Set<T> values = new LinkedHashSet<>(); List<T> snapshot; }
    private final Map<Long, Bucket<T>> cells = new HashMap<>();

    public void add(T value, int x, int z) {
        // floorDiv puts negative coordinates in the right cell: x = -1 lands in cell -1, not 0.
        // remove must be given coordinates in the same cell.
        Bucket<T> b = cells.computeIfAbsent(key(Math.floorDiv(x, CELL), Math.floorDiv(z, CELL)), k -> new Bucket<>());
        if (b.values.add(value)) b.snapshot = null;
    }
    public void remove(T value, int x, int z) {
        long key = key(Math.floorDiv(x, CELL), Math.floorDiv(z, CELL));
        Bucket<T> b = cells.get(key);
        // Empty cells are dropped, so isEmpty reports true once every value is gone.
        if (b != null && b.values.remove(value)) { b.snapshot = null; if (b.values.isEmpty()) cells.remove(key); }
    }
    public boolean isEmpty() { return cells.isEmpty(); }

    public Iterator<T> query(double x, double z, double radius) {
        // For example, x = 10 with radius 40 covers cells floor(-30/32) = -1 to floor(50/32) = 1
        // on that axis.
        int minX = (int) Math.floor((x - radius) / CELL), maxX = (int) Math.floor((x + radius) / CELL);
        int minZ = (int) Math.floor((z - radius) / CELL), maxZ = (int) Math.floor((z + radius) / CELL);
        return new Iterator<>() {
            int cx = minX, cz = minZ; Iterator<T> current = Collections.emptyIterator();
            @Override public boolean hasNext() {
                // Walk the cells row by row until one yields a value
                while (!current.hasNext() && cx <= maxX) {
                    Bucket<T> b = cells.get(key(cx, cz));
                    // The cursor moves on before the bucket is read, so the next call resumes at
                    // the following cell.
                    if (++cz > maxZ) { cz = minZ; cx++; }
                    if (b != null) { if (b.snapshot == null) b.snapshot = List.copyOf(b.values); current = b.snapshot.iterator(); }
                }
                return current.hasNext();
            }
            @Override public T next() {
                if (!hasNext()) throw new NoSuchElementException();
                return current.next();
            }
        };
    }
    // Packs the cell coordinates into one long: x in the high half, z in the low half
    private static long key(int x, int z) { return ((long) x << 32) ^ ((long) z & 0xffffffffL); }
}
