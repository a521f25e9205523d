package net.lorvifen.spawncontrol.network.compat;

import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkEvent {
    private NetworkEvent() {}

    public static final class Context {
        private final ServerPlayer sender;
        private final Executor executor;
        private boolean packetHandled;

        public Context(ServerPlayer sender, Executor executor) {
            this.sender = sender;
            this.executor = executor;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void enqueueWork(Runnable work) {
            executor.execute(work);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
