// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs (plain, for building and running the mod here).
package net.minecraft.world.item;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
    /**
     * Each tab lists only a few items, far fewer than Minecraft's.
     */
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = register("building_blocks", () -> Items.STONE, o -> List.of(Items.STONE, Items.GRASS_BLOCK, Items.DIRT, Items.COBBLESTONE, Items.OAK_PLANKS, Items.GLASS).forEach(o::accept));
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat", () -> Items.DIAMOND_SWORD, o -> List.of(Items.WOODEN_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.BOW, Items.SHIELD, Items.LEATHER_HELMET, Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS).forEach(o::accept));
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = register("tools_and_utilities", () -> Items.IRON_PICKAXE, o -> List.of(Items.IRON_AXE, Items.DIAMOND_AXE, Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, Items.IRON_SHOVEL, Items.COMPASS).forEach(o::accept));
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = register("spawn_eggs", () -> Items.PIG_SPAWN_EGG, o -> List.of(Items.SPAWNER, Items.PIG_SPAWN_EGG, Items.ZOMBIE_SPAWN_EGG).forEach(o::accept));

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> register(String name, Supplier<Item> icon, Consumer<CreativeModeTab.Output> generator) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, new CreativeModeTab(Component.translatable("itemGroup." + name), () -> new ItemStack(icon.get()), CreativeModeTab.Type.CATEGORY, generator));
        return key;
    }

    public static List<CreativeModeTab> tabs() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.stream().filter(Objects::nonNull).toList();
    }

    /**
     * Ignores all three arguments and always rebuilds every tab and returns true, where Minecraft
     * rebuilds only when the parameters changed and otherwise returns false.
     */
    public static boolean tryRebuildTabContents(FeatureFlagSet flags, boolean hasPermissions, HolderLookup.Provider registries) {
        tabs().forEach(CreativeModeTab::buildContents);
        return true;
    }
}
