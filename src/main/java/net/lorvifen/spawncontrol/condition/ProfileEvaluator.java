/*
 * Checks a spawn profile against a level and an optional candidate block position, and records a
 * named pass or fail entry for each check in one EvaluationResult instead of stopping at the first
 * failure. The enabled, dimension and time checks always run. The position checks run only when
 * includePosition is true and pos is non-null, and they stop early if the candidate chunk is not
 * loaded, because every later check reads blocks, biome, structures or light at pos. Biome and
 * structure decisions come from SpawnLocations; time windows, nearest-player distance and
 * placement rules are computed here.
 */
package net.lorvifen.spawncontrol.condition;

import java.util.List;
import java.util.Locale;

import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;

public final class ProfileEvaluator {
	private ProfileEvaluator() {
	}

	public static EvaluationResult evaluate(
			ServerLevel level, SpawnProfile profile, BlockPos pos, List<ServerPlayer> activePlayers, boolean includePosition) {
		EvaluationResult result = new EvaluationResult();
		if (profile.enabled) {
			result.pass("Enabled", "profile is active");
		} else {
			// A blank disabledReason falls back to a generic message, so a failed entry always
			// carries readable text.
			result.fail("Enabled", profile.disabledReason.isBlank() ? "profile is disabled" : profile.disabledReason);
		}

		String dimension = level.dimension().identifier().toString();
		// An empty dimension list admits every dimension.
		if (profile.dimensionIds.isEmpty() || profile.dimensionIds.contains(dimension)) {
			result.pass("Dimension", dimension);
		} else {
			result.fail("Dimension", dimension + " is not included");
		}

		// floorMod maps any clock value, negative ones included, into 0..23999, so 30000 becomes
		// 6000.
		long time = Math.floorMod(level.getDefaultClockTime(), 24_000L);
		if (timeMatches(time, profile.startTime, profile.endTime)) {
			result.pass("Time", Long.toString(time));
		} else {
			result.fail("Time", time + " is outside " + profile.startTime + ".." + profile.endTime);
		}

		if (!includePosition || pos == null) {
			return result;
		}
		// The shift by 4 turns block coordinates into chunk coordinates and floors negatives, so x
		// = -1 lands in chunk -1. Returning here keeps the later checks from reading an unloaded
		// chunk.
		if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
			result.fail("Loaded Chunk", "candidate chunk is not loaded");
			return result;
		}
		result.pass("Loaded Chunk", (pos.getX() >> 4) + ", " + (pos.getZ() >> 4));

		if (level.getWorldBorder().isWithinBounds(pos)) {
			result.pass("World Border", "inside");
		} else {
			result.fail("World Border", "outside");
		}
		if (pos.getY() >= profile.minY && pos.getY() <= profile.maxY) {
			result.pass("Y", pos.getY() + " in " + profile.minY + ".." + profile.maxY);
		} else {
			result.fail("Y", pos.getY() + " is outside " + profile.minY + ".." + profile.maxY);
		}

		// The biome id here only labels the entry; SpawnLocations.biome decides the result.
		Identifier biome = level.getBiome(pos).unwrapKey().map(key -> key.identifier()).orElse(null);
		String biomeId = biome == null ? "unknown" : biome.toString();
		if (SpawnLocations.biome(level, profile, pos)) {
			result.pass("Biome", biomeId);
		} else {
			result.fail("Biome", biomeId + " is not included");
		}

		if (SpawnLocations.structures(level, profile, pos)) {
			result.pass("Structure", "matched");
		} else {
			result.fail("Structure", "editor.drm_spawn_control.guard.structure_failed");
		}

		int light = level.getMaxLocalRawBrightness(pos);
		if (light >= profile.minLight && light <= profile.maxLight) {
			result.pass("Light", light + " in " + profile.minLight + ".." + profile.maxLight);
		} else {
			result.fail("Light", light + " is outside " + profile.minLight + ".." + profile.maxLight);
		}

		// With no eligible players the distance is infinite, so this check fails for any finite
		// maximum.
		double nearest = nearestPlayerDistance(activePlayers, pos);
		if (nearest >= profile.minPlayerDistance && nearest <= profile.maxPlayerDistance) {
			result.pass("Player Distance", String.format(Locale.ROOT, "%.1f", nearest));
		} else {
			result.fail(
					"Player Distance",
					String.format(
							Locale.ROOT, "nearest=%.1f, required %.1f..%.1f",
							nearest, profile.minPlayerDistance, profile.maxPlayerDistance));
		}
		if (placementMatches(level, pos, profile.placement)) {
			result.pass("Placement", profile.placement);
		} else {
			result.fail("Placement", profile.placement + " block/fluid condition failed");
		}
		return result;
	}

	/**
	 * Both bounds are inclusive. When start > end the window wraps past midnight: with
	 * 13000..1000, time 20000 and time 500 pass, and time 5000 fails.
	 */
	public static boolean timeMatches(long time, int start, int end) {
		return start <= end ? time >= start && time <= end : time >= start || time <= end;
	}

	/**
	 * Skips null, spectating and dead players and measures to the block centre. Squared distances
	 * are compared, and only the winner is square-rooted.
	 */
	private static double nearestPlayerDistance(List<ServerPlayer> players, BlockPos pos) {
		double nearestSquared = Double.POSITIVE_INFINITY;
		if (players != null) {
			for (ServerPlayer player : players) {
				if (player == null || player.isSpectator() || !player.isAlive()) {
					continue;
				}
				nearestSquared = Math.min(nearestSquared, player.distanceToSqr(
						pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
			}
		}
		return nearestSquared == Double.POSITIVE_INFINITY ? Double.POSITIVE_INFINITY : Math.sqrt(nearestSquared);
	}

	/**
	 * WATER needs a water-tagged fluid at pos. AIR needs pos and the block below to be empty. CAVE
	 * needs an empty pos with no sky view. Any other string is treated as ground placement: an
	 * empty pos above a block with a non-empty collision shape.
	 */
	private static boolean placementMatches(ServerLevel level, BlockPos pos, String placement) {
		FluidState fluid = level.getFluidState(pos);
		return switch (placement) {
			case "WATER" -> fluid.is(FluidTags.WATER);
			case "AIR" -> level.isEmptyBlock(pos)
					&& level.isEmptyBlock(pos.below());
			case "CAVE" -> level.isEmptyBlock(pos) && !level.canSeeSky(pos);
			default -> level.isEmptyBlock(pos)
					&& !level.getBlockState(pos.below())
					.getCollisionShape(level, pos.below()).isEmpty();
		};
	}
}
