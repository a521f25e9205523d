// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (plain: mirrors the joined player; keeps chat it is shown).
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    private final Player source;
    public final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, Player source) {
        super(level, source.getGameProfile());
        this.source = source;
        sync();
    }

    public void sync() { setPos(source.getX(), source.getY(), source.getZ()); }

    /**
     * Messages are only collected in the list; Minecraft's LocalPlayer shows system messages in
     * the chat window.
     */
    public void sendSystemMessage(Component message) { messages.add(message); }

    @Override public Inventory getInventory() { return source.getInventory(); }
    @Override public GameType gameMode() { return source.gameMode(); }
    @Override public boolean isCreative() { return source.isCreative(); }
    @Override public boolean isSpectator() { return source.isSpectator(); }
    @Override public PermissionSet permissions() { return source.permissions(); }
}
