/*
 * Thin static wrappers that the spawner code calls instead of touching game types directly. They
 * cover NBT parsing, block position and bounding-box coordinates, string tags, damage sources,
 * world queries, attribute writes and biome tag keys. Most methods forward straight to a single
 * call and keep no state. Parse failures and unknown selectors become IllegalArgumentException
 * with a short key as the message.
 */
package net.lorvifen.spawncontrol.spawner;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

/** Small isolation layer for game APIs used by the spawner code. */
public final class SpawnerAccess {
	private SpawnerAccess() {
	}

	/**
	 * Wraps the checked brigadier CommandSyntaxException so callers only handle an unchecked
	 * IllegalArgumentException with message "nbt"; the parser error stays attached as the cause.
	 */
	public static CompoundTag parseTag(String value) {
		try {
			return TagParser.parseCompoundFully(value);
		} catch (CommandSyntaxException error) {
			throw new IllegalArgumentException("nbt", error);
		}
	}

	public static int x(BlockPos pos) {
		return pos.getX();
	}

	public static int y(BlockPos pos) {
		return pos.getY();
	}

	public static int z(BlockPos pos) {
		return pos.getZ();
	}

	/**
	 * The edge index selects a face coordinate: 0 to 2 are minX, minY, minZ and 3 to 5 are the
	 * matching maxima, so edge 4 on a box spanning y 64 to 66 returns 66; any other index throws
	 * "axis".
	 */
	public static double box(AABB box, int edge) {
		return switch (edge) {
			case 0 -> box.minX;
			case 1 -> box.minY;
			case 2 -> box.minZ;
			case 3 -> box.maxX;
			case 4 -> box.maxY;
			case 5 -> box.maxZ;
			default -> throw new IllegalArgumentException("axis");
		};
	}

	/**
	 * Fails with "string_tag" when the tag holds no string value, instead of handing back an empty
	 * Optional.
	 */
	public static String tagString(Tag tag) {
		return tag.asString().orElseThrow(() -> new IllegalArgumentException("string_tag"));
	}

	/**
	 * True when either the direct entity (such as a projectile) or the causing entity is set, so a
	 * source with neither yields false.
	 */
	public static boolean attackHasEntity(DamageSource source) {
		return source.getDirectEntity() != null || source.getEntity() != null;
	}

	public static Player player(UseOnContext context) {
		return context.getPlayer();
	}

	public static boolean inBorder(Level level, AABB box) {
		return VehicleSpawnSupport.insideBorder(level, box);
	}

	public static boolean noCollision(Level level, Entity entity, AABB box) {
		return level.noCollision(entity, box);
	}

	public static int maxY(Level level) {
		return level.getMaxY();
	}

	/**
	 * A null instance is skipped instead of throwing, so callers can pass an attribute lookup
	 * result straight in.
	 */
	public static void attribute(AttributeInstance attribute, double value) {
		if (attribute != null) {
			attribute.setBaseValue(value);
		}
	}

	/**
	 * Identifier.parse throws on a malformed id; the key is only a reference and is not checked
	 * against loaded biome tags.
	 */
	public static TagKey<Biome> biomeTag(String id) {
		return TagKey.create(Registries.BIOME, Identifier.parse(id));
	}
}
