/*
 * Turns a spawner definition's model settings into the visual compound tag stored on the spawner,
 * and derives render bounds back from that tag. resolve checks the model kind and id against the
 * game registries and validates block properties through blockState. It then strips entity keys
 * that tie the model to a world or to other entities, and copies the numeric transform fields.
 * renderBounds later reads scale and offsetY back out of that same tag to size the culling box.
 */
package net.lorvifen.spawncontrol.spawner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

/**
 * Rendering helpers for spawner blocks: render bounds, block states for block models
 * and the visual tag built from a definition.
 */
public final class SpawnerAppearance {
	private SpawnerAppearance() { }

	/** Covers the configured scale and vertical offset. */
	public static AABB renderBounds(CompoundTag visual, BlockPos position) {
		// A missing, zero, negative or non-finite scale falls back to 1.0.
		double rawScale = visual.getFloatOr("scale", 0.0F);
		double scale = Double.isFinite(rawScale) && rawScale > 0.0 ? rawScale : 1.0;
		// Small models keep a minimum box: scale 0.25 gives radius max(2, 1) = 2 and height max(4,
		// 2) = 4, while scale 3 gives radius 12 and height 24.
		double radius = Math.max(2.0, scale * 4.0);
		double height = Math.max(4.0, scale * 8.0);
		double offset = visual.getFloatOr("offsetY", 0.0F);
		double x = SpawnerAccess.x(position) + 0.5;
		double y = SpawnerAccess.y(position);
		double z = SpawnerAccess.z(position) + 0.5;
		// The bottom sits at least one block below the base and lower for negative offsets, while
		// only positive offsets raise the top; offsetY -3 puts the bottom at y - 4 and the top at
		// y + height.
		return new AABB(
				x - radius,
				y + Math.min(-1.0, offset - 1.0),
				z - radius,
				x + radius,
				y + height + Math.max(0.0, offset),
				z + radius);
	}

	public static BlockState blockState(Identifier id, String json) {
		// An unknown block id throws "model" rather than falling back to air.
		Block block = BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
		if (block == null) throw new IllegalArgumentException("model");

		BlockState state = block.defaultBlockState();
		// Null or blank JSON means no property overrides; malformed JSON or a non-object value
		// makes Gson throw.
		JsonObject properties = JsonParser.parseString(json == null || json.isBlank() ? "{}" : json)
				.getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : properties.entrySet()) {
			Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
			// Each key must name a property of this block and each value must parse for it,
			// otherwise the message names the key; values are read as strings, so {"lit": "true"}
			// and {"lit": true} both work.
			if (property == null) throw new IllegalArgumentException("modelProperties: " + entry.getKey());
			state = withProperty(state, property, entry.getValue().getAsString());
		}
		return state;
	}

	/**
	 * Binds the property's value type so the parsed value can be passed to setValue.
	 */
	private static <T extends Comparable<T>> BlockState withProperty(
			BlockState state, Property<T> property, String value) {
		return state.setValue(property, property.getValue(value)
				.orElseThrow(() -> new IllegalArgumentException("modelProperties: " + property.getName())));
	}

	/** Validates the model settings of a definition and builds the visual tag from them. */
	public static CompoundTag resolve(SpawnerDefinition definition) throws ReflectiveOperationException {
		String kind = definition.string("modelKind");
		String modelId = definition.string("model");
		CompoundTag entityTag = SpawnerAccess.parseTag(definition.string("modelData"));
		Identifier id = Identifier.parse(modelId);
		// The entity kind rejects any id in this mod's namespace and the block kind rejects the
		// spawner block itself, so a spawner cannot display as a spawner; an unknown kind is never
		// available.
		boolean available = switch (kind) {
			case "entity" -> BuiltInRegistries.ENTITY_TYPE.containsKey(id)
					&& !id.toString().startsWith("drm_spawn_control:");
			case "item" -> BuiltInRegistries.ITEM.containsKey(id);
			case "block" -> BuiltInRegistries.BLOCK.containsKey(id)
					&& !modelId.equals("drm_spawn_control:spawner");
			default -> false;
		};
		if (!available) throw new IllegalArgumentException("model");
		// Called only to validate; the resulting state is discarded and the raw property JSON is
		// what gets stored.
		if (kind.equals("block")) blockState(id, definition.text("modelProperties"));

		// Removes identity, riders, position, motion, ownership and leash data so an entity
		// snapshot carries none of those into the display model.
		for (String attached : new String[] {"UUID", "Passengers", "Pos", "Motion", "Owner",
				"OwnerUUID", "Leash"}) {
			entityTag.remove(attached);
		}
		// The limit is counted in characters of the SNBT text after stripping.
		if (entityTag.toString().length() > 24_000)
			throw new IllegalArgumentException("model_data_size");
		CompoundTag data = new CompoundTag();
		data.putString("Kind", kind);
		data.putString("Id", modelId);
		data.put("Nbt", entityTag);
		data.putString("Properties", definition.text("modelProperties"));
		// Each number is narrowed to float; renderBounds reads scale and offsetY back from these
		// entries.
		for (String key : new String[] {"scale", "yaw", "offsetY", "hitboxWidth", "hitboxHeight"})
			data.putFloat(key, (float) definition.number(key));
		return data;
	}
}
