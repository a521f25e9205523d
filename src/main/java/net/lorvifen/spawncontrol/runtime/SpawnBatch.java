/*
 * Inserts a list of members all-or-nothing: members are tested in order, and once any insert is
 * rejected or throws, every member, including those already inserted, is passed to the discard
 * callback.
 */
package net.lorvifen.spawncontrol.runtime;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class SpawnBatch {
    private SpawnBatch() {}

    /**
     * Returns true only when every insert succeeds; an empty list returns true and discards
     * nothing.
     */
    public static <T> boolean insert(List<T> members, Predicate<T> insert, Consumer<T> discard) {
        var complete = false;
        try {
            for (var member : members) {
                if (!insert.test(member)) return false;
            }
            complete = true;
            return true;
        } finally {
            // Any rejected or thrown insert discards every member of the batch.
            if (!complete) {
                // Discarding continues past failures; the first cleanup exception is rethrown with
                // later ones suppressed, replacing any exception the insert threw.
                RuntimeException failure = null;
                for (var member : members) {
                    try {
                        discard.accept(member);
                    } catch (RuntimeException cleanup) {
                        if (failure == null) {
                            failure = cleanup;
                        } else {
                            failure.addSuppressed(cleanup);
                        }
                    }
                }
                if (failure != null) throw failure;
            }
        }
    }
}
