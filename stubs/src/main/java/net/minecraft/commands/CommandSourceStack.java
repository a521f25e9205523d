// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (plain, for building and running the mod here).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final Vec3 position;
    private final PermissionSet permissions;
    private final String textName;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, Vec3 position, PermissionSet permissions, String textName,
            Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.position = position;
        this.permissions = permissions;
        this.textName = textName;
        this.output = output;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Entity getEntity() { return entity; }

    public Vec3 getPosition() { return position; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public PermissionSet permissions() { return permissions; }


    /**
     * broadcastToOps is ignored and the message always reaches the output, whereas Minecraft
     * checks whether the source takes success messages and may also tell operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { output.accept(message.get()); }

    public void sendFailure(Component message) { output.accept(message); }

    public void sendSystemMessage(Component message) { output.accept(message); }
}
