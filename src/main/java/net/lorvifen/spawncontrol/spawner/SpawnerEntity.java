/*
 * A living entity that serves as a spawner's body, owning one SpawnerInstance and acting as its
 * SpawnerHost. On the server, changed(true) copies the instance's visual tag into synced entity
 * data, and clients size the hitbox from that copy. hurtServer replaces normal damage handling: it
 * fires the Fabric damage events itself, enforces a ten-tick hit cooldown and hands death to
 * SpawnerRuntime.destroy. Moving to another block position unloads and reloads the instance in
 * SpawnerRuntime, and tick is empty.
 */
package net.lorvifen.spawncontrol.spawner;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class SpawnerEntity extends LivingEntity implements SpawnerHost {
	/**
	 * Lets a CompoundTag travel through synced entity data; copy returns a separate tag so later
	 * edits to the source don't change the stored value.
	 */
	static final EntityDataSerializer<CompoundTag> SERIALIZER = new EntityDataSerializer<>() {
		@Override
		public StreamCodec<? super RegistryFriendlyByteBuf, CompoundTag> codec() {
			return ByteBufCodecs.COMPOUND_TAG;
		}

		@Override
		public CompoundTag copy(CompoundTag value) {
			return value.copy();
		}
	};
	private static final EntityDataAccessor<CompoundTag> VISUAL = SynchedEntityData.defineId(SpawnerEntity.class, SERIALIZER);
	private final SpawnerInstance state = new SpawnerInstance(this);
	/**
	 * Long.MIN_VALUE means no hit has landed yet, so the first hit skips the cooldown.
	 */
	private long lastDamage = Long.MIN_VALUE;
	private final SpawnerDamageFeedback feedback = new SpawnerDamageFeedback(this);

	public SpawnerEntity(EntityType<? extends SpawnerEntity> type, Level level) {
		super(type, level);
		noPhysics = true;
		setNoGravity(true);
	}

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Clients see this empty tag until the first sync, which gives a 1 by 1 hitbox.
        builder.define(VISUAL, new CompoundTag());
	}

	@Override public Level anchorLevel() { return level(); }
	@Override public SpawnerInstance instance() { return state; }
	@Override public BlockPos anchorPosition() { return blockPosition(); }
	/**
	 * Also requires the level's lookup by id to return this very object, so a removed or replaced
	 * entity reports false.
	 */
	@Override public boolean present() { return !this.isRemoved() && this.level().getEntity(this.getId()) == this; }
	/**
	 * state is null only if this runs from a superclass constructor, before field initializers;
	 * clients read the synced copy, the server the live tag.
	 */
	@Override public CompoundTag appearance() { return state == null ? new CompoundTag() : level().isClientSide() ? entityData.get(VISUAL) : state.visual; }
	@Override public void changed(boolean displayChanged) {
		// Status-only changes (SpawnerInstance.status passes false) and client calls don't resync
		// anything.
		if(level().isClientSide() || !displayChanged) return;
		entityData.set(VISUAL, state.visual.copy());
		// Max health is set before setHealth because setHealth clamps to the current maximum;
		// reversed, raising the maximum from 100 to 200 would cut health 150 down to 100.
		SpawnerAccess.attribute(this.getAttribute(Attributes.MAX_HEALTH), state.definition.number("maxHealth"));
		setHealth(state.health);
		refreshDimensions();
		feedback.refresh();
	}

	@Override public void removeBody() {
        discard();
	}

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		feedback.startTracking(player);
	}

	@Override
	public void stopSeenByPlayer(ServerPlayer player) {
		feedback.stopTracking(player);
		super.stopSeenByPlayer(player);
	}

	@Override
	public void remove(RemovalReason reason) {
		if(feedback != null) feedback.removed();
		super.remove(reason);
	}

	SpawnerDamageFeedback feedback() {
		return feedback;
	}

	/**
	 * Empty, so none of the usual living-entity ticking runs.
	 */
	@Override public void tick() {
	}

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        var visual = appearance();
        var width = visual.getFloatOr("hitboxWidth", 0.0F);
        var height = visual.getFloatOr("hitboxHeight", 0.0F);
        // A missing or non-positive size falls back to 1.0: width 2.5 with no height gives 2.5 by
        // 1.0.
        return EntityDimensions.scalable(width > 0.0F ? width : 1.0F, height > 0.0F ? height : 1.0F);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Rejects client calls, retired spawners, NaN, infinite or non-positive amounts, and
        // damage whose source has no entity.
        if (level().isClientSide() || state.retired || !Float.isFinite(amount) || amount <= 0.0F || !SpawnerAccess.attackHasEntity(source)) return false;
		var now = level().getGameTime();
		// Ten-tick cooldown: after a hit at tick 100, a hit at 109 is refused and one at 110
		// lands.
		if(lastDamage != Long.MIN_VALUE && now - lastDamage < 10L) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
		var applied = amount;
		// Clamped at zero: health 3 hit for 5 gives 0.
		var next = Math.max(0.0F, state.health - applied);
        // ALLOW_DEATH is asked only for lethal hits; a veto returns before health or the cooldown
        // change.
        if (next <= 0.0F && !ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, applied)) return false;
        // The cooldown starts only once damage is actually accepted.
        lastDamage = now;
		state.health = next;
		setHealth(next);
        if (next > 0.0F) ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, applied, false);
        else ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
            // Runs for lethal and non-lethal hits alike; destroy comes last, after the death
            // event.
            feedback.damaged();
            if (next <= 0.0F) SpawnerRuntime.destroy(state, true);
            return true;
        }

	public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
		// PASS without the editor tool lets other handlers use the click; FAIL when the tool is
		// held but editing isn't allowed.
		if(!SpawnerPermissions.usesEditorTool(player, hand)) return InteractionResult.PASS;
		if(!SpawnerPermissions.canEdit(player)) return InteractionResult.FAIL;
		if(player instanceof ServerPlayer server) SpawnerNetwork.open(server, state);
		// The editor opens only from the server side; the client just reports SUCCESS.
		return level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
	}

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("Spawner", CompoundTag.CODEC, state.write());
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // With no "Spawner" tag an empty one is read; changed(true) then pushes visuals, max
        // health and health into the entity.
        state.read(input.read("Spawner", CompoundTag.CODEC).orElseGet(CompoundTag::new));
		changed(true);
	}

	public Iterable<ItemStack> getArmorSlots() {
		return List.of();
	}

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return ItemStack.EMPTY;
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
	}

	public HumanoidArm getMainArm() {
		return HumanoidArm.RIGHT;
	}

	/**
	 * Pickable so players can aim at and hit it; not pushable so collisions don't move it.
	 */
	public boolean isPickable() {
		return true;
	}

	public boolean isPushable() {
		return false;
	}

    public LivingEntity getLastAttacker() {
        return null;
    }

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients recompute the hitbox when the synced visual arrives.
        if (VISUAL.equals(key)) refreshDimensions();
    }

    public void setPos(double x, double y, double z) {
        var before = blockPosition();
        // Only a change of block cell counts, e.g. x 4.9 to 5.1 changes floor from 4 to 5, but 4.2
        // to 4.8 doesn't.
        var moved = before != null && (SpawnerAccess.x(before) != (int) Math.floor(x)
            || SpawnerAccess.y(before) != (int) Math.floor(y) || SpawnerAccess.z(before) != (int) Math.floor(z));
        // Only the instance that SpawnerRuntime currently maps to this id is moved; state is null
        // if this runs during superclass construction.
        var tracked = moved && state != null && !level().isClientSide() && SpawnerRuntime.find(state.id) == state;
        // Unload before and load after the move so SpawnerRuntime sees the old position leave and
        // the new one arrive.
        if (tracked) SpawnerRuntime.unload(state);
        super.setPos(x, y, z);
        if (tracked) SpawnerRuntime.load(state);
    }

    public void kill(ServerLevel level) {
        // On the server, kill goes through SpawnerRuntime.destroy instead of a normal death; on
        // the client the entity is just discarded.
        if (!level().isClientSide()) SpawnerRuntime.destroy(state, false);
        else discard();
    }
}
