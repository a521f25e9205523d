// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (plain, for building and running the mod here).
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public class EntityType<T extends Entity> {
    /**
     * Every mob type in this stub builds a plain Mob rather than its own class as in the game, so
     * no species behavior exists.
     */
    public static final EntityType<Mob> PIG = register("pig", Builder.of(Mob::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<Mob> COW = register("cow", Builder.of(Mob::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Mob> SHEEP = register("sheep", Builder.of(Mob::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<Mob> CHICKEN = register("chicken", Builder.of(Mob::new, MobCategory.CREATURE).sized(0.4F, 0.7F));
    public static final EntityType<Mob> VILLAGER = register("villager", Builder.of(Mob::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<Mob> ZOMBIE = register("zombie", Builder.of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Mob> SKELETON = register("skeleton", Builder.of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<Mob> CREEPER = register("creeper", Builder.of(Mob::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Mob> SPIDER = register("spider", Builder.of(Mob::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
    public static final EntityType<Mob> WARDEN = register("warden", Builder.of(Mob::new, MobCategory.MONSTER).sized(0.9F, 2.9F));
    public static final EntityType<Mob> WITHER = register("wither", Builder.of(Mob::new, MobCategory.MONSTER).sized(0.9F, 3.5F));
    public static final EntityType<Mob> ENDER_DRAGON = register("ender_dragon", Builder.of(Mob::new, MobCategory.MONSTER).sized(16.0F, 8.0F));
    public static final EntityType<LivingEntity> ARMOR_STAND = register("armor_stand", Builder.of(LivingEntity::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Entity> MARKER = register("marker", Builder.of(Entity::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<Entity> BLOCK_DISPLAY = register("block_display", Builder.of(Entity::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).noSave().noSummon());

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean serialize;
    private final boolean summon;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final ResourceKey<EntityType<?>> key;
    private String descriptionId;

    EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        factory = builder.factory;
        category = builder.category;
        dimensions = builder.dimensions;
        serialize = builder.serialize;
        summon = builder.summon;
        clientTrackingRange = builder.clientTrackingRange;
        updateInterval = builder.updateInterval;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key.identifier(), builder.build(key));
    }

    public T create(Level level, EntitySpawnRequest request) { return factory == null ? null : factory.create(this, level); }
    public T create(Level level, EntitySpawnReason reason) { return create(level, new EntitySpawnRequest(reason, true)); }

    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        // Adds only the entity itself, where the game adds it together with its passengers.
        return level.addFreshEntity(entity) ? entity : null;
    }

    public static Optional<EntityType<?>> by(ValueInput input) {
        Identifier id = Identifier.tryParse(input.getStringOr("id", ""));
        return id == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(id);
    }

    public static Optional<Entity> create(ValueInput input, Level level, EntitySpawnReason reason) {
        return by(input).map(type -> (Entity) type.create(level, reason)).map(entity -> {
            entity.load(input);
            return entity;
        });
    }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean canSerialize() { return serialize; }
    public boolean canSummon() { return summon; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public ResourceKey<EntityType<?>> key() { return key; }

    public String getDescriptionId() {
        if (descriptionId == null) descriptionId = "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath().replace('/', '.');
        return descriptionId;
    }

    @Override public String toString() { return key.identifier().toString(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean serialize = true;
        private boolean summon = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }
        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }
        public Builder<T> noSave() { serialize = false; return this; }
        public Builder<T> noSummon() { summon = false; return this; }
        public Builder<T> clientTrackingRange(int range) { clientTrackingRange = range; return this; }
        public Builder<T> updateInterval(int interval) { updateInterval = interval; return this; }
        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(this, key); }
    }
}
