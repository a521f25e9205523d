/*
 * Creates the spawner's block, item, block entity type and entity type once, when the class loads,
 * all under one identifier. The suppliers hand out those same instances. register adds the four
 * objects to the game registries, together with the entity's data serializer and default
 * attributes.
 */
package net.lorvifen.spawncontrol.spawner;

import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityDataRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SpawnerRegistry {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("drm_spawn_control", "spawner");
    private static final Block BLOCK_VALUE = new SpawnerBlock();
    private static final Item ITEM_VALUE = new SpawnerItem(BLOCK_VALUE);
    /**
     * This block entity type is valid only on the spawner block.
     */
    private static final BlockEntityType<SpawnerBlockEntity> BE_VALUE =
            new BlockEntityType<>(SpawnerBlockEntity::new, Set.of(BLOCK_VALUE));
    /**
     * A 1×1×1 entity in the misc category, tracked by clients within 8 chunks, with its update
     * interval set to the largest int value.
     */
    private static final EntityType<SpawnerEntity> ENTITY_VALUE =
            EntityType.Builder.<SpawnerEntity>of(SpawnerEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .clientTrackingRange(8)
                    .updateInterval(Integer.MAX_VALUE)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, ID));
    public static final Supplier<Block> BLOCK = () -> BLOCK_VALUE;
    public static final Supplier<Item> ITEM = () -> ITEM_VALUE;
    public static final Supplier<BlockEntityType<SpawnerBlockEntity>> BLOCK_ENTITY = () -> BE_VALUE;
    public static final Supplier<EntityType<SpawnerEntity>> ENTITY = () -> ENTITY_VALUE;

    public static void register() {
        // The entity's custom data serializer is registered under its own identifier, so synced
        // entity data of that type can be encoded.
        FabricEntityDataRegistry.register(Identifier.fromNamespaceAndPath("drm_spawn_control", "visual"), SpawnerEntity.SERIALIZER);
        Registry.register(BuiltInRegistries.BLOCK, ID, BLOCK_VALUE);
        Registry.register(BuiltInRegistries.ITEM, ID, ITEM_VALUE);
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ID, BE_VALUE);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ID, ENTITY_VALUE);
        // The attribute registry accepts only living entity types, and a living entity needs
        // default attributes before it can be created.
        FabricDefaultAttributeRegistry.register(ENTITY_VALUE, LivingEntity.createLivingAttributes());
    }
}
