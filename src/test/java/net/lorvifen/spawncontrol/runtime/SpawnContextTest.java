/*
 * Checks that SpawnContext.call installs an entry built from its two string arguments only while
 * its callable runs. Nested calls stack, and the outer entry comes back when the inner call
 * returns. Null arguments read back as empty strings, and the entry is removed even when the
 * callable throws.
 */
package net.lorvifen.spawncontrol.runtime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpawnContextTest {
    @Test
    void nestedCallsStackAndAlwaysPop() {
        assertFalse(SpawnContext.isManagedSpawn());
        assertNull(SpawnContext.current());
        String inner = SpawnContext.call("outer", "t", () -> {
            assertTrue(SpawnContext.isManagedSpawn());
            String value = SpawnContext.call(null, null, () -> {
                assertEquals(new SpawnContext.Entry("", ""), SpawnContext.current());
                return "inner";
            });
            assertEquals(new SpawnContext.Entry("outer", "t"), SpawnContext.current());
            return value;
        });
        assertEquals("inner", inner);
        assertFalse(SpawnContext.isManagedSpawn());
        // The callable's exception propagates unchanged, and the following asserts show that no
        // entry was left behind.
        assertThrows(IllegalStateException.class, () -> SpawnContext.call("p", "t", () -> {
            throw new IllegalStateException();
        }));
        assertFalse(SpawnContext.isManagedSpawn());
        assertNull(SpawnContext.current());
    }
}
