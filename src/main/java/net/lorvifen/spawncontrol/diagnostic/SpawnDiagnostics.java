/*
 * Keeps per-profile counts of scheduler checks, spawned entities and failures, plus the latest
 * failure reason, in one static map, and renders them as a single summary line. Every public
 * method synchronizes on the class, and the private lookup relies on that lock, so the counters
 * stay consistent across threads until clear() drops them all.
 */
package net.lorvifen.spawncontrol.diagnostic;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SpawnDiagnostics {
    /**
     * Insertion order makes describe() list profiles in the order they were first recorded.
     */
    private static final Map<String, Stats> STATS = new LinkedHashMap<>();

    private SpawnDiagnostics() {
    }

    public static synchronized void checked(String profileId) {
        stats(profileId).checks++;
    }

    public static synchronized void failed(String profileId, String reason) {
        Stats stats = stats(profileId);
        stats.failures++;
        // A null reason is stored as "unknown", so describe() can call isBlank() on the field
        // without a null check.
        stats.lastFailure = reason == null ? "unknown" : reason;
    }

    public static synchronized void spawned(String profileId, int amount) {
        Stats stats = stats(profileId);
        // A negative amount adds nothing, so spawned("a", -3) leaves the count as it was. A
        // success also blanks the last failure, so describe() omits "last=" until the next
        // failure.
        stats.successes += Math.max(0, amount);
        stats.lastFailure = "";
    }

    public static synchronized String describe() {
        if (STATS.isEmpty()) return "no scheduler samples yet";
        StringBuilder text = new StringBuilder();
        STATS.forEach((id, stats) -> {
            if (!text.isEmpty()) text.append("; ");
            text.append(id)
                    .append(" checks=").append(stats.checks)
                    .append(" spawned=").append(stats.successes)
                    .append(" failed=").append(stats.failures);
            if (!stats.lastFailure.isBlank()) text.append(" last=").append(stats.lastFailure);
        });
        return text.toString();
    }

    public static synchronized void clear() {
        STATS.clear();
    }

    private static Stats stats(String profileId) {
        // A null id is counted under "unknown".
        return STATS.computeIfAbsent(profileId == null ? "unknown" : profileId, ignored -> new Stats());
    }

    private static final class Stats {
        long checks;
        long successes;
        long failures;
        String lastFailure = "";
    }
}
