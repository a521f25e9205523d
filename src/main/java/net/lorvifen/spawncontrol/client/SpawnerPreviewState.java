/*
 * Coordinates one debounced preview request. Queue stores a key and a deadline, due tells the
 * caller when to send, and requested records the request id. Complete or fail then act only on the
 * reply with that id.
 */
package net.lorvifen.spawncontrol.client;

import java.util.Objects;

/** Coalesces edits, rejects stale replies, and keeps the last preview visible during work. */
final class SpawnerPreviewState<T> {
    private T visual;
    private String key = "";
    private String error = "";
    /**
     * Long.MAX_VALUE means no send is pending.
     */
    private long deadline = Long.MAX_VALUE;
    /**
     * -1 means no request is outstanding, so accepts rejects every reply.
     */
    private long request = -1;

    void reset() {
        visual = null;
        key = "";
        error = "";
        deadline = Long.MAX_VALUE;
        request = -1;
    }

    void queue(String key, long now, boolean immediate) {
        // A repeat of the same key does not push the deadline back unless the caller forces it.
        if (!immediate && this.key.equals(key)) return;
        this.key = key;
        error = "";
        request = -1;
        deadline = now + (immediate ? 0 : 300);
    }

    boolean due(long now) {
        return deadline != Long.MAX_VALUE && now >= deadline;
    }

    void requested(long request) {
        this.request = request;
        deadline = Long.MAX_VALUE;
    }

    boolean accepts(long request) {
        return this.request >= 0 && this.request == request;
    }

    /**
     * The previous visual stays shown until a matching reply replaces it.
     */
    boolean complete(long request, T visual) {
        if (!accepts(request)) return false;
        this.visual = Objects.requireNonNull(visual);
        this.request = -1;
        error = "";
        return true;
    }

    boolean fail(long request, String error) {
        if (!accepts(request)) return false;
        fail(error);
        return true;
    }

    void fail(String error) {
        visual = null;
        // A null message is replaced with "preview".
        this.error = error == null ? "preview" : error;
        request = -1;
        deadline = Long.MAX_VALUE;
    }

    T visual() {
        return visual;
    }

    String error() {
        return error;
    }
}
