// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector (plain: @s, @n, a player name or an entity UUID).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public record EntitySelector(String text) {
    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        Entity found = null;
        if (text.equals("@s")) found = source.getEntity();
        else if (text.equals("@n")) {
            found = StreamSupport.stream(source.getLevel().getAllEntities().spliterator(), false)
                    .filter(e -> e != source.getEntity() && !(e instanceof ServerPlayer))
                    .min(Comparator.comparingDouble(e -> e.position().distanceToSqr(source.getPosition()))).orElse(null);
        } else if (text.matches("[0-9a-fA-F]{8}-[0-9a-fA-F-]{27}")) {
            UUID id = UUID.fromString(text);
            for (ServerLevel level : source.getServer().getAllLevels()) if (found == null) found = level.getEntity(id);
        } else found = source.getServer().getPlayerList().getPlayerByName(text);
        if (found == null) throw new CommandSyntaxException("No entity was found");
        return found;
    }
}
