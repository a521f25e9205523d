/*
 * Tracks one batch of spawn attempts for a spawner. start or restore sets how many attempts are
 * left, and completed is called once per finished attempt. active stays true until that count
 * reaches zero. Counts are clamped to 0 to 64, and pendingSource holds the pool entry index of an
 * attempt in progress, reset to -1 whenever the batch changes.
 */
package net.lorvifen.spawncontrol.spawner;

/** Small state machine for bounded spawn batches. */
public final class SpawnerBatch {
	private int remaining;
	private int successes;
	private int pendingSource = -1;

	public int pendingSource() {
		return pendingSource;
	}

	public void pendingSource(int source) {
		// Indexes outside 0 to SpawnerPool.MAX_ENTRIES - 1 are stored as -1, meaning no pending
		// source.
		pendingSource = source >= 0 && source < SpawnerPool.MAX_ENTRIES
				? source : -1;
	}

	public boolean active() {
		return remaining > 0;
	}

	public int remaining() {
		return remaining;
	}

	public int successes() {
		return successes;
	}

	public void start(int count) {
		remaining = Math.max(0, Math.min(64, count));
		successes = 0;
		pendingSource = -1;
	}

	public void completed(boolean added) {
		// Completing with no outstanding attempt throws instead of letting remaining go negative.
		if (remaining <= 0) throw new IllegalStateException("No pending spawn");
		remaining--;
		pendingSource = -1;
		if (added) successes++;
	}

	public void restore(int count, int currentSuccesses) {
		remaining = Math.max(0, Math.min(64, count));
		// Successes are capped so successes plus remaining never exceeds 64: restoring 60
		// remaining with 10 successes keeps only 4.
		successes = Math.max(0, Math.min(64 - remaining, currentSuccesses));
		pendingSource = -1;
	}

	public void clear() {
		remaining = 0;
		successes = 0;
		pendingSource = -1;
	}
}
