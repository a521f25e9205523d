/*
 * Keeps a per-thread stack of profile and target ids, showing whether code runs inside call and
 * which entry is innermost.
 */
package net.lorvifen.spawncontrol.runtime;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.function.Supplier;

/** Thread-local stack marking spawns currently performed on behalf of a spawn profile. */
public final class SpawnContext {
    private static final ThreadLocal<Deque<Entry>> ACTIVE = ThreadLocal.withInitial(ArrayDeque::new);

    private SpawnContext() {
    }

    public static boolean isManagedSpawn() {
        return !ACTIVE.get().isEmpty();
    }

    public static Entry current() {
        // Null when no call is active on this thread.
        return ACTIVE.get().peek();
    }

    public static <T> T call(String profileId, String targetId, Supplier<T> action) {
        Objects.requireNonNull(action, "action");
        Deque<Entry> stack = ACTIVE.get();
        // Null ids become empty strings, so Entry fields are never null.
        stack.push(new Entry(
                profileId == null ? "" : profileId,
                targetId == null ? "" : targetId));
        try {
            return action.get();
        } finally {
            // Popping in finally keeps nesting balanced even when the action throws.
            stack.pop();
            if (stack.isEmpty()) {
                // Cleared after the outermost call so idle threads hold no deque.
                ACTIVE.remove();
            }
        }
    }

    public record Entry(String profileId, String targetId) {
    }
}
