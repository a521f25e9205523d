/*
 * Holds one spawner's mutable state: definition, counters, health, batch progress and cached
 * visual tag, plus a link back to its host. write and read convert it to and from NBT. A
 * definition that fails to parse is kept as raw text and written back unchanged, while a disabled
 * default stands in for it. status changes notify the host without a display refresh.
 */
package net.lorvifen.spawncontrol.spawner;

import java.util.UUID;

import net.lorvifen.spawncontrol.platform.PortNbt;
import net.minecraft.nbt.CompoundTag;

public final class SpawnerInstance {
	/**
	 * Replaced on read when the tag carries a string "Id".
	 */
	public UUID id = UUID.randomUUID();
	public SpawnerDefinition definition = SpawnerDefinition.defaults();
	public String path = "";
	public String status = "idle";
	public String detail = "";
	public String invalidJson = "";
	public long total;
	public long revision;
	public long remaining;
	public long nextDue;
	/**
	 * Long.MIN_VALUE means no day recorded; read restores it when "LastDay" is absent.
	 */
	public long lastDay = Long.MIN_VALUE;
	public float health = 100F;
	public boolean inside;
	public boolean visitConsumed;
	public boolean redstoneHigh;
	public boolean retired;
	public SpawnerHost host;
	public CompoundTag visual = new CompoundTag();
	public final SpawnerBatch batch = new SpawnerBatch();

	public SpawnerInstance(SpawnerHost host) {
		this.host = host;
		// New instances start disabled until a definition is read or set.
		definition.set("enabled", "false");
		status= "disabled";
	}

	public void status(String value) {
		if(!status.equals(value)) {
			status = value;
			host.changed(false);
		}
	}

	public CompoundTag write() {
		var tag = new CompoundTag();
		tag.putString("Id", id.toString());
		tag.putString("Definition", invalidJson.isEmpty() ? definition.serialize() : invalidJson);
		tag.putString("Path", path);
		tag.putLong("Total", total);
		tag.putLong("Revision", revision);
		tag.putFloat("Health", health);
		tag.putLong("LastDay", lastDay);
        tag.putInt("BatchSource", batch.pendingSource());
        tag.putInt("BatchRemaining", batch.remaining());
        tag.putInt("BatchSuccesses", batch.successes());
		// A scheduled due tick is saved as ticks left: due 1200 at game time 1000 saves 200, and
		// an overdue one saves 0; otherwise the remaining field is saved.
		var delay = nextDue > 0L && host.anchorLevel() != null ? Math.max(0L, nextDue - host.anchorLevel().getGameTime()) : remaining;
		tag.putLong("Remaining", delay);
		tag.put("Visual", visual.copy());
		return tag;
	}

	public void read(CompoundTag tag) {
		// 8 is the NBT string type; a malformed UUID string throws out of read.
		if(PortNbt.contains(tag, "Id", 8)) id = UUID.fromString(tag.getStringOr("Id", ""));
        if (PortNbt.contains(tag, "Definition", 8)) {
			var json = tag.getStringOr("Definition", "");
			try {
				definition = SpawnerDefinition.parse(json);
				invalidJson = "";
            } catch (RuntimeException error) {
				invalidJson = json;
				definition = SpawnerDefinition.defaults();
				definition.set("enabled", "false");
				status = "invalid";
				detail = error.getMessage();
			}
		}
		path = tag.getStringOr("Path", "");
		total = Math.max(0L, tag.getLongOr("Total", 0L));
		revision = tag.getLongOr("Revision", 0L);
        // 99 matches any numeric NBT type; without a stored value, health starts at maxHealth.
        health = PortNbt.contains(tag, "Health", 99) ? tag.getFloatOr("Health", 0F) : (float) definition.number("maxHealth");
		// Checked before clamping because Math.min with NaN yields NaN; then stored 150 with max
		// 100 becomes 100, and -5 becomes 0.
		if(!Float.isFinite(health)) health = (float) definition.number("maxHealth");
		health = Math.max(0F, Math.min(health, (float) definition.number("maxHealth")));
        lastDay = PortNbt.contains(tag, "LastDay", 99) ? tag.getLongOr("LastDay", 0L) : Long.MIN_VALUE;
		remaining = Math.max(0L, tag.getLongOr("Remaining", 0L));
		visual = tag.getCompoundOrEmpty("Visual").copy();
        batch.restore(tag.getIntOr("BatchRemaining", 0), tag.getIntOr("BatchSuccesses", 0));
        // The pending source is restored only if the restored batch is active.
        if (batch.active() && PortNbt.contains(tag, "BatchSource", 99)) batch.pendingSource(tag.getIntOr("BatchSource", 0));
	}

}
