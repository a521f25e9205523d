// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemArgument (plain, for building and running the mod here).
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class ItemArgument implements ArgumentType<ItemInput> {
    private final Registry<Item> items;

    private ItemArgument(Registry<Item> items) { this.items = items; }

    public static ItemArgument item(CommandBuildContext context) { return new ItemArgument(context.lookupOrThrow(Registries.ITEM)); }

    /**
     * Reads only an item id, so any component list in brackets after it stays unread, unlike
     * Minecraft, which also parses item components.
     */
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        Item item = id == null ? null : items.getValue(id);
        if (item == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown item '" + text + "'");
        }
        return new ItemInput(item);
    }
}
