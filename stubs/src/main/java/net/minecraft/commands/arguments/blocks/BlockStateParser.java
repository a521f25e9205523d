// Stand-in for Minecraft's net.minecraft.commands.arguments.blocks.BlockStateParser (plain: a block id, no properties).
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
    private BlockStateParser() {}

    public record BlockResult(BlockState blockState) {
    }

    public static BlockResult parseForBlock(Registry<Block> blocks, StringReader reader, boolean allowNbt) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(text);
        Block block = id == null ? null : blocks.getValue(id);
        if (block == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown block type '" + text + "'");
        }
        // Properties in brackets and data in braces are rejected here, where Minecraft parses
        // them; a block always comes back in its default state.
        if (reader.canRead() && (reader.peek() == '[' || reader.peek() == '{')) throw new CommandSyntaxException("Block properties and data are not read here: " + reader.getRemaining());
        return new BlockResult(block.defaultBlockState());
    }
}
