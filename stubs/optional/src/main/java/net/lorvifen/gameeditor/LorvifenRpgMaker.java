// Stand-in for DRM's (lorvifen_rpg_maker) mod initializer: registers the core item (plain, for running the mod here).
package net.lorvifen.gameeditor;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class LorvifenRpgMaker implements ModInitializer {
    @Override public void onInitialize() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("lorvifen_rpg_maker", "core"));
        Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().stacksTo(1).setId(key)));
    }
}
