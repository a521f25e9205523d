/*
 * Holds the SpawnerInstance for one placed spawner and acts as its SpawnerHost, tying the instance
 * to a level and position. Full data is saved and loaded through state.write and state.read, while
 * the client update tag carries only the visual, hardness and tool. loadAdditional tells the two
 * apart by whether a Definition string is present. Lifecycle hooks notify SpawnerRuntime when the
 * block becomes a different block or when this entity is removed. The render box is cached until
 * the instance's visual tag object changes.
 */
package net.lorvifen.spawncontrol.spawner;

import net.lorvifen.spawncontrol.platform.PortNbt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/** Server body of a spawner; clients receive only its visual, hardness and tool. */
public final class SpawnerBlockEntity extends BlockEntity implements SpawnerHost {
	/**
	 * Built with this entity as host, so the instance can reach back for level, position and
	 * change notifications.
	 */
	private final SpawnerInstance state = new SpawnerInstance(this);
	/**
	 * The visual tag the cached bounds were computed from, compared by reference: assigning a new
	 * tag to state.visual refreshes the bounds, but editing the same tag in place does not.
	 */
	private CompoundTag boundsVisual;
	private AABB renderBounds;

	public SpawnerBlockEntity(BlockPos pos, BlockState blockState) {
		super(SpawnerRegistry.BLOCK_ENTITY.get(), pos, blockState);
	}

	@Override
	public SpawnerInstance instance() {
		return state;
	}

	@Override
	public Level anchorLevel() {
		return getLevel();
	}

	@Override
	public BlockPos anchorPosition() {
		return getBlockPos();
	}

	@Override
	public boolean present() {
		// True only while this exact object is still the block entity at its position, so a host
		// held after removal or replacement reports itself gone.
		return !isRemoved()
				&& anchorLevel() != null
				&& anchorLevel().getBlockEntity(anchorPosition()) == this;
	}

	@Override
	public CompoundTag appearance() {
		return state.visual;
	}

	public AABB getRenderBoundingBox() {
		if (boundsVisual != state.visual || renderBounds == null) {
			boundsVisual = state.visual;
			renderBounds = SpawnerAppearance.renderBounds(boundsVisual, anchorPosition());
		}
		return renderBounds;
	}

	@Override
	public void changed(boolean broadcast) {
		setChanged();
		// The entity is always marked dirty; the block update that resyncs clients is sent only
		// when requested and only on the server.
		if (broadcast && anchorLevel() != null && !anchorLevel().isClientSide()) {
			anchorLevel().sendBlockUpdated(anchorPosition(), getBlockState(), getBlockState(),
					Block.UPDATE_ALL);
		}
	}

	@Override
	public void removeBody() {
		if (anchorLevel() != null) anchorLevel().removeBlock(anchorPosition(), false);
	}

	@Override
	public void preRemoveSideEffects(BlockPos position, BlockState next) {
		// A state change within the same block, or an instance already retired, does not trigger
		// the removal handling.
		if (!getBlockState().is(next.getBlock()) && !state.retired) SpawnerRuntime.removed(state);
		super.preRemoveSideEffects(position, next);
	}

	@Override
	public void setRemoved() {
		// Runs before super.setRemoved, so isRemoved() is still false while SpawnerRuntime.unload
		// executes.
		SpawnerRuntime.unload(state);
		super.setRemoved();
	}

	@Override
	public void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		CompoundTag root = PortNbt.read(input);
		// A Definition string marks full saved data; the tag from getUpdateTag never has one, so
		// this branch separates client sync from saves.
		if (PortNbt.contains(root, "Definition", Tag.TAG_STRING)) {
			state.read(root);
		} else {
			// Data without a definition: only the visual, hardness and tool are read.
			state.visual = root.getCompoundOrEmpty("Visual").copy();
			// Each field is optional, and a missing one leaves the current definition value
			// unchanged.
			if (PortNbt.contains(root, "Hardness", Tag.TAG_ANY_NUMERIC))
				state.definition.set("hardness", Double.toString(root.getDoubleOr("Hardness", 0.0)));
			if (PortNbt.contains(root, "Tool", Tag.TAG_STRING))
				state.definition.set("tool", root.getStringOr("Tool", ""));
		}
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		PortNbt.write(output, state.write());
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		// Copied so the payload does not share the live visual tag.
		tag.put("Visual", state.visual.copy());
		tag.putDouble("Hardness", state.definition.number("hardness"));
		tag.putString("Tool", state.definition.string("tool"));
		return tag;
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		// The packet is built from getUpdateTag, so clients get only the reduced data.
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
