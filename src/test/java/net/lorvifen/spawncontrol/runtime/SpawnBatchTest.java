/*
 * Checks that SpawnBatch.insert treats a member list as one unit. It returns true only when every
 * insert succeeds; otherwise it hands every member, including ones never tried, to the discard
 * callback. The shared lists record the order of insert attempts and discards, and each case
 * clears them before reuse.
 */
package net.lorvifen.spawncontrol.runtime;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SpawnBatchTest {
    final List<String> tried = new ArrayList<>();
    final List<String> discarded = new ArrayList<>();
    final List<String> abc = List.of("a", "b", "c");

    @Test
    void allOrNothing() {
        assertTrue(SpawnBatch.insert(abc, tried::add, discarded::add));
        assertEquals(abc, tried);
        assertEquals(List.of(), discarded);
        tried.clear();
        // The predicate records each attempt and rejects "b", so "c" is never tried, yet all three
        // of a, b and c reach the discard callback.
        assertFalse(SpawnBatch.insert(abc, m -> tried.add(m) && !m.equals("b"), discarded::add));
        assertEquals(List.of("a", "b"), tried);
        assertEquals(abc, discarded);
    }

    @Test
    void cleanupRunsForEveryMemberAndReportsFirstFailure() {
        RuntimeException insert = new RuntimeException("insert");
        // When the inserter throws, the same exception instance comes back out, and cleanup has
        // still run for every member.
        assertSame(insert, assertThrows(RuntimeException.class, () -> SpawnBatch.insert(abc, m -> { throw insert; }, discarded::add)));
        assertEquals(abc, discarded);
        discarded.clear();
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> SpawnBatch.insert(abc, m -> { throw insert; }, m -> {
            discarded.add(m);
            if (!m.equals("b")) throw new IllegalStateException(m);
        }));
        assertEquals(abc, discarded);
        // Discard throws for "a" and "c" but not "b". The exception that surfaces is the one from
        // "a", "b" is still discarded in between, and the "c" failure is attached as its single
        // suppressed exception.
        assertEquals("a", thrown.getMessage());
        assertEquals("c", thrown.getSuppressed()[0].getMessage());
        assertEquals(1, thrown.getSuppressed().length);
    }
}
