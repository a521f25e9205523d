// Stand-in for Minecraft's net.minecraft.tags.ItemTags (plain, for building and running the mod here).
package net.minecraft.tags;

import java.util.Arrays;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = bind("axes", "axe");
    public static final TagKey<Item> PICKAXES = bind("pickaxes", "pickaxe");
    public static final TagKey<Item> SHOVELS = bind("shovels", "shovel");
    public static final TagKey<Item> HOES = bind("hoes", "hoe");
    public static final TagKey<Item> SWORDS = bind("swords", "sword");

    private ItemTags() {}

    private static TagKey<Item> bind(String name, String tool) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        // The seven tier members are fixed here when the class loads, where the game reads tag
        // contents from data packs.
        BuiltInRegistries.ITEM.bindTag(tag, Arrays.stream(new String[] {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"})
                .map(m -> Identifier.withDefaultNamespace(m + "_" + tool)).toList());
        return tag;
    }
}
