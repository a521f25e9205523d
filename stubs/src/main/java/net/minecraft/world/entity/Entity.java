// Stand-in for Minecraft's net.minecraft.world.entity.Entity (plain, for building and running the mod here).
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Concrete in this stub, unlike the game's abstract Entity, so types such as marker can use
 * Entity::new directly.
 */
public class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    static final Codec<double[]> DOUBLES = numbers(Tag.TAG_DOUBLE);
    static final Codec<double[]> FLOATS = numbers(Tag.TAG_FLOAT);
    static final Codec<List<String>> STRINGS = Codec.of(t -> ((ListTag) t).stream().map(e -> e.asString().orElse("")).toList(),
            l -> { ListTag list = new ListTag(); l.forEach(s -> list.add(StringTag.valueOf(s))); return list; });
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    public int tickCount;
    public boolean noPhysics;
    private boolean noGravity, shiftKeyDown;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Component customName;
    private Consumer<RemovalReason> levelCallback;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        dimensions = getDimensions(Pose.STANDING);
        setPos(0.0, 0.0, 0.0);
    }

    /**
     * Empty in this stub, while in the game this hook and the two save-data hooks further down are
     * abstract and every subclass must define them.
     */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    public Component getName() { return customName != null ? customName : Component.translatable(type.getDescriptionId()); }
    public Component getDisplayName() { return getName(); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        bb = makeBoundingBox();
    }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        setPos(x, y, z);
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }
    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { snapTo(x, y, z); }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public double distanceToSqr(double ox, double oy, double oz) { double dx = x - ox, dy = y - oy, dz = z - oz; return dx * dx + dy * dy + dz * dz; }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }
    protected EntityDimensions getDefaultDimensions(Pose pose) { return type.getDimensions(); }

    public void refreshDimensions() {
        dimensions = getDimensions(Pose.STANDING);
        bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() { return dimensions == null ? new AABB(x, y, z, x, y, z) : dimensions.makeBoundingBox(x, y, z); }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean isPassenger() { return vehicle != null; }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    /**
     * Only counts ticks in this stub, while the game's tick also runs the base tick work such as
     * fire, water and portal checks.
     */
    public void tick() {
        tickCount++;
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    /**
     * Always refuses damage in this stub, whereas the game declares hurtServer abstract.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return InteractionResult.PASS; }
    public void startSeenByPlayer(ServerPlayer player) { }
    public void stopSeenByPlayer(ServerPlayer player) { }

    /**
     * Returns nothing and hands the stack to the level's dropItem, unlike the game, which returns
     * the spawned item entity or null.
     */
    public void spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (!stack.isEmpty()) level.dropItem(x, y, z, stack);
    }

    public void setLevelCallback(Consumer<RemovalReason> callback) { levelCallback = callback; }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (reason.shouldDestroy()) { stopRiding(); List.copyOf(passengers).forEach(Entity::stopRiding); }
        if (levelCallback != null) levelCallback.accept(reason);
    }

    public boolean save(ValueOutput output) {
        if (removalReason != null && !removalReason.shouldSave() || getEncodeId() == null) return false;
        output.putString("id", getEncodeId());
        saveWithoutId(output);
        return true;
    }

    public String getEncodeId() {
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    /**
     * Writes the UUID as a string and the custom name as flat text, where the game stores an
     * int-array UUID and a full text component, and many fields the game saves are left out.
     */
    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", DOUBLES, new double[] {x, y, z});
        output.store("Motion", DOUBLES, new double[] {deltaMovement.x, deltaMovement.y, deltaMovement.z});
        output.store("Rotation", FLOATS, new double[] {yRot, xRot});
        output.putString("UUID", uuid.toString());
        if (customName != null) output.putString("CustomName", customName.getString());
        if (noGravity) output.putBoolean("NoGravity", true);
        if (!tags.isEmpty()) output.store("Tags", STRINGS, List.copyOf(tags));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        double[] pos = input.read("Pos", DOUBLES).filter(a -> a.length == 3).orElse(new double[] {x, y, z});
        double[] motion = input.read("Motion", DOUBLES).filter(a -> a.length == 3).orElse(new double[3]);
        double[] rotation = input.read("Rotation", FLOATS).filter(a -> a.length == 2).orElse(new double[2]);
        deltaMovement = new Vec3(motion[0], motion[1], motion[2]);
        snapTo(pos[0], pos[1], pos[2], (float) rotation[0], (float) rotation[1]);
        try {
            uuid = UUID.fromString(input.getStringOr("UUID", uuid.toString()));
        } catch (IllegalArgumentException ignored) {
        }
        // Names come back as literal text only, so any formatting lost on save stays lost.
        customName = input.getString("CustomName").map(Component::literal).orElse(null);
        noGravity = input.getBooleanOr("NoGravity", false);
        tags.clear();
        tags.addAll(input.read("Tags", STRINGS).orElse(List.of()));
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    private static Codec<double[]> numbers(int type) {
        return Codec.of(t -> ((ListTag) t).stream().mapToDouble(e -> e.asNumber().orElseThrow().doubleValue()).toArray(), a -> {
            ListTag list = new ListTag();
            for (double d : a) list.add(NumericTag.of(type, type == Tag.TAG_FLOAT ? (Number) (float) d : (Number) d));
            return list;
        });
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + (isRemoved() ? ", removed=" + removalReason : "") + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
