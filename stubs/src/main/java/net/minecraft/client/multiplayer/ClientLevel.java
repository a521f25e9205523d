// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (plain: mirrors the time of the server level it shows).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), source.registryAccess(), true);
        this.source = source;
    }

    @Override public long getGameTime() { return source.getGameTime(); }

    @Override public long getDayTime() { return source.getDayTime(); }
}
