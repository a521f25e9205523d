/*
 * Tracks entities spawned by profiles and enforces their spawn caps. markGenerated writes spawn
 * metadata into each entity's SpawnEntityData, then register reads that metadata back to build an
 * in-memory Record, so register works for any entity already carrying the natural flag. The static
 * RECORDS map is the state shared by checkCaps, clearGenerated, refreshChunkKeys, records and
 * describe, and every public method is synchronized on the class so they all see it consistently.
 * unregister drops a record and notifies GuardLedger.
 */
package net.lorvifen.spawncontrol.counter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lorvifen.spawncontrol.platform.SpawnEntityData;
import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.lorvifen.spawncontrol.scheduler.GuardLedger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;

/** 소환된 개체 기록과 cap 검사를 담당한다. */
public final class SpawnCounterService {
	public static final String KEY_NATURAL = "drm:natural_spawned";
	public static final String KEY_PROFILE = "drm:spawn_profile_id";
	public static final String KEY_TARGET = "drm:spawn_target_id";
	public static final String KEY_TIME = "drm:spawn_time";
	public static final String KEY_OWNER = "drm:spawn_owner_or_player_context";
	public static final String KEY_NO_PLAYER_SINCE = "drm:no_player_since";
	public static final String KEY_GROUP = "drm:spawn_group_id";
	public static final String KEY_SQUAD = "drm:spawn_squad_id";
	/**
	 * Keyed by entity UUID. Insertion order is kept, so describe lists profiles in the order their
	 * first record appeared.
	 */
	private static final Map<UUID, Record> RECORDS = new LinkedHashMap<>();

	private SpawnCounterService() {
	}

	/** 모든 소환 기록을 폐기한다. */
	public static synchronized void clear() {
		RECORDS.clear();
	}

	public static synchronized void markGenerated(Entity entity, SpawnProfile profile,
			String targetId, UUID owner, long gameTime) {
		SpawnEntityData.of(entity).putBoolean(KEY_NATURAL, true);
		SpawnEntityData.of(entity).putString(KEY_PROFILE, profile.id);
		SpawnEntityData.of(entity).putString(KEY_TARGET, targetId);
		SpawnEntityData.of(entity).putLong(KEY_TIME, gameTime);
		// A null owner is stored as an empty string, and register reads it back as null.
		SpawnEntityData.of(entity).putString(KEY_OWNER, owner == null ? "" : owner.toString());
		SpawnEntityData.of(entity).putString(KEY_GROUP, profile.sharedGroup);
		// Persistence can only be requested on Mob instances; other entities get the metadata
		// only.
		if (profile.persistent && entity instanceof Mob mob) {
			mob.setPersistenceRequired();
		}
		// Must come after the writes above, because register reads them back.
		register(entity);
	}

	public static synchronized void register(Entity entity) {
		// Skips entities not on a server level, entities with no data, and entities without the
		// natural flag, so plain entities are never counted.
		if (entity == null || !(entity.level() instanceof ServerLevel level)
				|| SpawnEntityData.peek(entity) == null
				|| !SpawnEntityData.peek(entity).getBooleanOr(KEY_NATURAL, false)) {
			return;
		}
		String ownerText = SpawnEntityData.of(entity).getStringOr(KEY_OWNER, "");
		UUID owner = null;
		// Malformed owner text leaves owner null instead of throwing, so the record is still
		// stored, just without player attribution.
		try {
			if (!ownerText.isBlank()) {
				owner = UUID.fromString(ownerText);
			}
		} catch (IllegalArgumentException ignored) {
		}
		BlockPos pos = entity.blockPosition();
		// put replaces any record with the same UUID, so registering twice does not double-count.
		// The chunk is fixed at registration time until refreshChunkKeys updates it.
		RECORDS.put(entity.getUUID(), new Record(entity.getUUID(),
				SpawnEntityData.of(entity).getStringOr(KEY_PROFILE, ""),
				SpawnEntityData.of(entity).getStringOr(KEY_TARGET, ""),
				SpawnEntityData.of(entity).getStringOr(KEY_GROUP, ""),
				level.dimension().identifier(), new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4).pack(), owner));
	}

	public static synchronized void unregister(Entity entity) {
		if (entity == null) {
			return;
		}
		// GuardLedger is notified even when no record exists for the entity.
		GuardLedger.removed(entity);
		RECORDS.remove(entity.getUUID());
	}

	public static synchronized CapResult checkCaps(
			ServerLevel level, SpawnProfile profile, String targetId, UUID owner, BlockPos position) {
		return checkCaps(level, profile, targetId, owner, position, List.of());
	}

	/** 예약된 기록도 함께 세어 cap을 검사한다. */
	public static synchronized CapResult checkCaps(
			ServerLevel level, SpawnProfile profile, String targetId, UUID owner, BlockPos position,
			List<Record> reservations) {
		int server = 0;
		int dimension = 0;
		int chunk = 0;
		int player = 0;
		int profileCount = 0;
		int target = 0;
		int shared = 0;
		long chunkKey = new ChunkPos(position.getX() >> 4, position.getZ() >> 4).pack();
		String dimensionId = level.dimension().identifier().toString();
		// Live records and the caller's reservations are counted together, so pending spawns use
		// up cap space before they exist.
		ArrayList<Record> counted = new ArrayList<>(RECORDS.values());
		counted.addAll(reservations);
		for (Record record : counted) {
			server++;
			if (dimensionId.equals(record.dimension.toString())) {
				dimension++;
			}
			// The chunk count requires the same dimension, so identical chunk coordinates in
			// another dimension do not count.
			if (dimensionId.equals(record.dimension.toString()) && chunkKey == record.chunk) {
				chunk++;
			}
			// Records without an owner never add to the player count, and a null owner leaves the
			// count at 0.
			if (owner != null && owner.equals(record.owner)) {
				player++;
			}
			if (profile.id.equals(record.profileId)) {
				profileCount++;
			}
			if (targetId.equals(record.targetId)) {
				target++;
			}
			// A blank sharedGroup disables shared counting, leaving shared at 0.
			if (!profile.sharedGroup.isBlank() && profile.sharedGroup.equals(record.sharedGroup)) {
				shared++;
			}
		}
		// Caps are checked in a fixed order and only the first one reached is reported. With >=, a
		// cap of 10 fails at 10 counted and passes at 9, and a cap of 0 always fails.
		if (server >= profile.serverCap) {
			return CapResult.fail("server cap " + server + "/" + profile.serverCap);
		}
		if (dimension >= profile.dimensionCap) {
			return CapResult.fail("dimension cap " + dimension + "/" + profile.dimensionCap);
		}
		if (chunk >= profile.chunkCap) {
			return CapResult.fail("chunk cap " + chunk + "/" + profile.chunkCap);
		}
		if (player >= profile.playerCap) {
			return CapResult.fail("player cap " + player + "/" + profile.playerCap);
		}
		if (profileCount >= profile.profileCap) {
			return CapResult.fail("profile cap " + profileCount + "/" + profile.profileCap);
		}
		if (target >= profile.targetCap) {
			return CapResult.fail("target cap " + target + "/" + profile.targetCap);
		}
		if (shared >= profile.sharedGroupCap) {
			return CapResult.fail("shared group cap " + shared + "/" + profile.sharedGroupCap);
		}
		return CapResult.pass();
	}

	/**
	 * A null or blank profileId clears every profile. Each record is removed even if its entity is
	 * not found, but only entities actually discarded are counted.
	 */
	public static synchronized int clearGenerated(MinecraftServer server, String profileId) {
		int removed = 0;
		List<Record> copy = new ArrayList<>(RECORDS.values());
		for (Record record : copy) {
			if (profileId != null && !profileId.isBlank() && !profileId.equals(record.profileId)) {
				continue;
			}
			var level = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension));
			var entity = level == null ? null : level.getEntity(record.uuid);
			if (entity != null) {
				entity.discard();
				removed++;
			}
			RECORDS.remove(record.uuid);
		}
		return removed;
	}

	public static synchronized List<Record> records() {
		return List.copyOf(RECORDS.values());
	}

	/** 기록의 청크 키를 엔티티의 현재 청크로 갱신한다. */
	public static synchronized void refreshChunkKeys(MinecraftServer server) {
		// Iterates a copy because the loop replaces map entries. Entities that are missing or
		// removed keep their old chunk key.
		for (Record record : List.copyOf(RECORDS.values())) {
			var level = server.getLevel(ResourceKey.create(Registries.DIMENSION, record.dimension));
			var entity = level == null ? null : level.getEntity(record.uuid);
			if (entity == null || entity.isRemoved()) {
				continue;
			}
			long currentChunk = new ChunkPos(
					entity.blockPosition().getX() >> 4, entity.blockPosition().getZ() >> 4).pack();
			if (currentChunk != record.chunk) {
				// Record is immutable, so a moved entity gets a replacement entry under the same
				// UUID.
				RECORDS.put(record.uuid, new Record(record.uuid, record.profileId, record.targetId,
						record.sharedGroup, record.dimension, currentChunk, record.owner));
			}
		}
	}

	public static synchronized String describe() {
		Map<String, Integer> byProfile = new LinkedHashMap<>();
		for (Record record : RECORDS.values()) {
			byProfile.merge(record.profileId, 1, Integer::sum);
		}
		// Produces text such as "generated=3, byProfile={a=2, b=1}".
		return "generated=" + RECORDS.size() + ", byProfile=" + byProfile;
	}

	/**
	 * chunk holds a packed ChunkPos; owner may be null.
	 */
	public record Record(UUID uuid, String profileId, String targetId, String sharedGroup,
			Identifier dimension, long chunk, UUID owner) {
	}

	public record CapResult(boolean allowed, String reason) {
		public static CapResult pass() {
			return new CapResult(true, "PASS");
		}

		public static CapResult fail(String reason) {
			return new CapResult(false, reason);
		}
	}
}
