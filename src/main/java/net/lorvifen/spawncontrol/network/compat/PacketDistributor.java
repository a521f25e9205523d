/*
 * Wraps a server player in a non-null target value for SimpleChannel.send, built through the
 * shared PLAYER factory and its with method.
 */
package net.lorvifen.spawncontrol.network.compat;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final PlayerTargetFactory PLAYER = new PlayerTargetFactory();

    private PacketDistributor() {}

    public record PlayerTarget(ServerPlayer player) {
        public PlayerTarget {
            Objects.requireNonNull(player, "player");
        }
    }

    public static final class PlayerTargetFactory {
        /**
         * Calls the supplier once, at call time; a null player fails here with a
         * NullPointerException named player.
         */
        public PlayerTarget with(Supplier<ServerPlayer> supplier) {
            return new PlayerTarget(Objects.requireNonNull(supplier.get(), "player"));
        }
    }
}
