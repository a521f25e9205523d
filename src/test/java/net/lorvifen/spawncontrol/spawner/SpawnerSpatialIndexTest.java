/*
 * Checks SpawnerSpatialIndex, which files each value under the grid cell of its x and z. A query
 * returns every value in the cells its square touches, in cell order rather than by distance. An
 * iterator opened before edits keeps yielding what was present when query was called.
 */
package net.lorvifen.spawncontrol.spawner;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SpawnerSpatialIndexTest {
    static List<String> query(SpawnerSpatialIndex<String> index, double x, double z, double r) {
        List<String> out = new ArrayList<>();
        index.query(x, z, r).forEachRemaining(out::add);
        return out;
    }

    @Test
    void queryCoversTouchingCells() {
        SpawnerSpatialIndex<String> index = new SpawnerSpatialIndex<>();
        index.add("origin", 0, 0);
        index.add("west", -1, 5);
        index.add("corner", 63, 63);
        index.add("east", 64, 10);
        index.add("north", 10, -33);
        index.add("farWest", -33, 0);
        assertEquals(List.of("origin"), query(index, 16, 16, 15));
        // x = 10, radius 40 covers cells -1 to 1 on both axes
        assertEquals(List.of("west", "origin", "corner"), query(index, 10, 10, 40));
        // farWest is 7 blocks from the query point, past radius 1, yet it is returned because it
        // shares the touched cell.
        assertEquals(List.of("farWest"), query(index, -40, 0, 1));
    }

    @Test
    void removeNeedsSameCellAndQueriesSurviveEdits() {
        SpawnerSpatialIndex<String> index = new SpawnerSpatialIndex<>();
        index.add("a", 5, 5);
        index.add("b", 6, 6);
        Iterator<String> it = index.query(0, 0, 1);
        assertEquals("a", it.next());
        index.remove("b", 6, 6);
        index.add("c", 7, 7);
        assertEquals("b", it.next());
        assertFalse(it.hasNext());
        assertEquals(List.of("a", "c"), query(index, 0, 0, 1));
        // Removal looks only in the cell of the given point: (40, 5) misses a's cell, while (0, 0)
        // later removes a, c and d from theirs.
        index.remove("a", 40, 5);
        index.add("d", 31, 31);
        assertEquals(List.of("a", "c", "d"), query(index, 0, 0, 1));
        for (String s : List.of("a", "c", "d")) index.remove(s, 0, 0);
        assertTrue(index.isEmpty());
    }
}
