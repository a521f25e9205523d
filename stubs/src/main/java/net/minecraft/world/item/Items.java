// Stand-in for Minecraft's net.minecraft.world.item.Items (plain, for building and running the mod here).
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK);
    public static final Item SPAWNER = block(Blocks.SPAWNER);
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item APPLE = item("apple", new Item.Properties());
    public static final Item BREAD = item("bread", new Item.Properties());
    public static final Item COMPASS = item("compass", new Item.Properties());
    /**
     * Bow and shield are plain Items with durability here, not BowItem or ShieldItem as in
     * vanilla.
     */
    public static final Item BOW = item("bow", new Item.Properties().durability(384));
    public static final Item SHIELD = item("shield", new Item.Properties().durability(336));
    public static final Item WOODEN_SWORD = item("wooden_sword", new Item.Properties().durability(59));
    public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().durability(250));
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().durability(1561));
    public static final Item IRON_AXE = item("iron_axe", new Item.Properties().durability(250));
    public static final Item DIAMOND_AXE = item("diamond_axe", new Item.Properties().durability(1561));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", new Item.Properties().durability(1561));
    public static final Item IRON_SHOVEL = item("iron_shovel", new Item.Properties().durability(250));
    public static final Item LEATHER_HELMET = armor("leather_helmet", EquipmentSlot.HEAD);
    public static final Item IRON_HELMET = armor("iron_helmet", EquipmentSlot.HEAD);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", EquipmentSlot.CHEST);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", EquipmentSlot.LEGS);
    public static final Item IRON_BOOTS = armor("iron_boots", EquipmentSlot.FEET);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", EquipmentSlot.HEAD);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", EquipmentSlot.CHEST);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", EquipmentSlot.LEGS);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", EquipmentSlot.FEET);
    /**
     * Vanilla's carved pumpkin is a block item; here it is a plain Item.
     */
    public static final Item CARVED_PUMPKIN = item("carved_pumpkin", new Item.Properties());
    /**
     * Spawn eggs are plain Items here, not SpawnEggItem as in vanilla.
     */
    public static final Item PIG_SPAWN_EGG = item("pig_spawn_egg", new Item.Properties());
    public static final Item ZOMBIE_SPAWN_EGG = item("zombie_spawn_egg", new Item.Properties());

    private Items() {
    }

    /**
     * Armor here gets only a stack size of 1 and a slot; vanilla armor also has durability and
     * defense attributes.
     */
    private static Item armor(String name, EquipmentSlot slot) {
        return item(name, new Item.Properties().stacksTo(1).component(DataComponents.EQUIPPABLE, new Equippable(slot)));
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new Item.Properties(), p -> new BlockItem(block, p));
    }

    private static Item item(String name, Item.Properties properties) {
        return register(name, properties, Item::new);
    }

    private static Item register(String name, Item.Properties properties, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
