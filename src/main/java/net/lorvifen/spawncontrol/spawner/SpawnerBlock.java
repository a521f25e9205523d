/*
 * Defines the invisible, immovable spawner block, whose per-placement behaviour is read from the
 * SpawnerInstance on its SpawnerBlockEntity. Mining speed depends on the definition's tool and
 * hardness. A server player placing it applies the definition carried by the item stack, or
 * disabled defaults. Breaking plays the configured break sound and can drop a configured item.
 * Neighbour updates are forwarded to the runtime's redstone handling.
 */
package net.lorvifen.spawncontrol.spawner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;

/**
 * Static body for a spawner.  The per-placement definition is held by the
 * {@link SpawnerInstance} stored on this block's block entity, not the block type.
 */
public final class SpawnerBlock extends Block implements EntityBlock {
	public SpawnerBlock() {
		// The base hardness of 3 does not govern mining because getDestroyProgress is overridden;
		// the very high explosion resistance keeps explosions from breaking it, and IMMOVEABLE
		// stops pistons from moving it.
		super(BlockBehaviour.Properties.of()
				.setId(ResourceKey.create(Registries.BLOCK,
						Identifier.fromNamespaceAndPath("drm_spawn_control", "spawner")))
				.noOcclusion().strength(3.0f, 3_600_000.0f)
				.pushReaction(PushReaction.IMMOVEABLE));
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
		return new SpawnerBlockEntity(position, state);
	}

	@Override
	public RenderShape getRenderShape(BlockState state) {
		// No block model is rendered for any state of this block.
		return RenderShape.INVISIBLE;
	}

	@Override
	public float getDestroyProgress(
			BlockState state, Player player, BlockGetter level, BlockPos position
	) {
		// Without the expected block entity the block cannot be mined at all.
		if (!(level.getBlockEntity(position) instanceof SpawnerBlockEntity spawner)) return 0.0f;
		SpawnerDefinition definition = spawner.instance().definition;
		ItemStack held = player.getMainHandItem();
		// An empty or unrecognised tool setting lets any held item mine; a set tool gives zero
		// progress with anything else.
		boolean legalTool = switch (definition.string("tool")) {
			case "axe" -> held.is(ItemTags.AXES);
			case "pickaxe" -> held.is(ItemTags.PICKAXES);
			case "shovel" -> held.is(ItemTags.SHOVELS);
			default -> true;
		};
		if (!legalTool) return 0.0f;
		// Progress per tick is destroy speed over hardness times 30: speed 1 on hardness 2 gives
		// 1/60, about 60 ticks; hardness 0 yields an infinite value.
		return (float) (player.getDestroySpeed(state) / (definition.number("hardness") * 30.0));
	}

	@Override
	public void setPlacedBy(
			Level level, BlockPos position, BlockState state, LivingEntity placer, ItemStack stack
	) {
		super.setPlacedBy(level, position, state, placer, stack);
		// Only server players trigger configuration, so other placers and client-side calls leave
		// the block entity untouched.
		if (!(placer instanceof ServerPlayer)
				|| !(level.getBlockEntity(position) instanceof SpawnerBlockEntity spawner)) return;
		// Defaults are disabled, so a stack without saved data gives an inactive spawner.
		SpawnerDefinition definition = SpawnerDefinition.defaults();
		definition.set("enabled", "false");
		try {
			// A SpawnerDefinition string on the stack replaces the defaults and is used as parsed,
			// including its own enabled value.
			if (SpawnerItem.data(stack) != null && SpawnerItem.data(stack).contains("SpawnerDefinition")) {
				definition = SpawnerDefinition.parse(SpawnerItem.data(stack).getStringOr("SpawnerDefinition", ""));
			}
			SpawnerRuntime.apply(spawner.instance(), definition, "");
		} catch (RuntimeException | ReflectiveOperationException invalidDefinition) {
			spawner.instance().definition.set("enabled", "false");
			spawner.instance().detail = invalidDefinition.getMessage();
			spawner.changed(true);
		}
	}

	@Override
	public BlockState playerWillDestroy(
			Level level, BlockPos position, BlockState state, Player player
	) {
		// The sound plays on the server only, while the block entity is still reachable.
		if (!level.isClientSide()
				&& level.getBlockEntity(position) instanceof SpawnerBlockEntity spawner) {
			SpawnerEffects.play(spawner.instance(), "breakSound");
		}
		return super.playerWillDestroy(level, position, state, player);
	}

	@Override
	public void playerDestroy(
			ServerLevel level, ServerPlayer player, BlockPos position, BlockState state,
			BlockEntity entity, ItemStack harvestTool
	) {
		super.playerDestroy(level, player, position, state, entity, harvestTool);
		// The drop comes after the vanilla handling and uses the block entity captured before
		// removal, so the item reflects the definition at break time.
		if (level.isClientSide() || !(entity instanceof SpawnerBlockEntity spawner)) return;
		if (spawner.instance().definition.bool("dropItem")) {
			Block.popResource(level, position, SpawnerItem.configured(spawner.instance().definition));
		}
	}

	@Override
	public void neighborChanged(
			BlockState state, Level level, BlockPos position, Block changedBlock,
			Orientation orientation, boolean movedByPiston
	) {
		// Every neighbour update is forwarded whatever its source, and no super call is made.
		if (level.getBlockEntity(position) instanceof SpawnerBlockEntity spawner)
			SpawnerRuntime.redstone(spawner.instance());
	}
}
