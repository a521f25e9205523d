/*
 * Resolves biome and structure selectors for spawn profiles. A selector is either a plain registry
 * id or a '#'-prefixed tag id, and matches tests a holder against a list of them, ignoring entries
 * that do not parse. site scans the structures referenced at a position, and structures reads its
 * result: "!excluded" is a veto, an empty string means no included structure contains the
 * position, and any other string is a deterministic key for the smallest containing included
 * structure. choices lists every selector a registry offers, in sorted order.
 */
package net.lorvifen.spawncontrol.condition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class SpawnLocations {
	private SpawnLocations() {
	}

	/**
	 * Returns on the first matching selector; an empty list never matches.
	 */
	public static <T> boolean matches(
			Holder<T> value, List<String> selectors, ResourceKey<? extends Registry<T>> key) {
		for (String selector : selectors) {
			Identifier id = Identifier.tryParse(selector.startsWith("#") ? selector.substring(1) : selector);
			if (id == null) {
				continue;
			}
			boolean match = selector.startsWith("#")
					? value.is(TagKey.create(key, id))
					: value.is(ResourceKey.create(key, id));
			if (match) {
				return true;
			}
		}
		return false;
	}

	public static boolean biome(ServerLevel level, SpawnProfile profile, BlockPos pos) {
		Holder<Biome> biome = level.getBiome(pos);
		// An empty biomeIds accepts any biome. Exclusions apply regardless and override
		// inclusions.
		return (profile.biomeIds.isEmpty() || matches(biome, profile.biomeIds, Registries.BIOME))
				&& !matches(biome, profile.excludedBiomes, Registries.BIOME);
	}

	/** 포함 구조물부터 제외 구조물까지 고려한 단일 결정적 site key. 제외 적용 시 `!excluded`. */
	public static String site(ServerLevel level, SpawnProfile profile, BlockPos pos) {
		// With no structure selectors the structure manager is never queried, and structures then
		// passes on the empty key.
		if (profile.structures.isEmpty() && profile.excludedStructures.isEmpty()) {
			return "";
		}
		var registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
		String best = "";
		long volume = Long.MAX_VALUE;
		// Each entry maps a structure to the packed chunk positions it references near pos.
		for (var ref : level.structureManager().getAllStructuresAt(pos).entrySet()) {
			var id = registry.getKey(ref.getKey());
			if (id == null) {
				continue;
			}
			Holder.Reference<Structure> holder = registry.getOrThrow(ResourceKey.create(Registries.STRUCTURE, id));
			boolean excluded = matches(holder, profile.excludedStructures, Registries.STRUCTURE);
			boolean included = matches(holder, profile.structures, Registries.STRUCTURE);
			// Structures named by neither list are ignored.
			if (!excluded && !included) {
				continue;
			}
			var iterator = ref.getValue().iterator();
			while (iterator.hasNext()) {
				long packed = iterator.next();
				int x = ChunkPos.getX(packed);
				int z = ChunkPos.getZ(packed);
				var chunk = level.getChunkSource().getChunkNow(x, z);
				// An unloaded start chunk cannot be checked. For an excluded structure it still
				// vetoes; for an included one it is skipped.
				if (chunk == null) {
					if (excluded) {
						return "!excluded";
					}
					continue;
				}
				var start = level.structureManager().getStartForStructure(ref.getKey(), chunk);
				// A reference alone is not enough: there must be a valid start whose bounding box
				// contains pos.
				if (start == null || !start.isValid() || !start.getBoundingBox().isInside(pos)) {
					continue;
				}
				// Exclusion wins even when the same structure is also included.
				if (excluded) {
					return "!excluded";
				}
				var box = start.getBoundingBox();
				// The volume is computed in long so that large boxes cannot overflow: 100 x 50 x
				// 100 gives 500000.
				long size = (long) box.getXSpan() * box.getYSpan() * box.getZSpan();
				String key = level.dimension().identifier() + "|" + profile.id + "|" + id + "|" + x + "," + z;
				// The smallest volume wins, and ties go to the lexicographically smaller key, so
				// the result does not depend on map iteration order.
				if (included && (size < volume || size == volume && key.compareTo(best) < 0)) {
					volume = size;
					best = key;
				}
			}
		}
		return best;
	}

	public static boolean structures(ServerLevel level, SpawnProfile profile, BlockPos pos) {
		String key = site(level, profile, pos);
		// With no include selectors an empty key passes. Otherwise a non-empty key, meaning a
		// containing included structure, is required.
		return !key.equals("!excluded") && (profile.structures.isEmpty() || !key.isEmpty());
	}

	public static <T> List<String> choices(Registry<T> registry) {
		ArrayList<String> result = new ArrayList<>();
		registry.keySet().forEach(id -> result.add(id.toString()));
		// Tags get the same '#' prefix that matches strips off.
		registry.listTagIds().forEach(tag -> result.add("#" + tag.location()));
		Collections.sort(result);
		return result;
	}
}
