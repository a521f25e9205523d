// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking (plain, for building and running the mod here).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile ServerPlayer connection;

    private ClientPlayNetworking() {}

    public static void connect(ServerPlayer player) {
        connection = player;
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Delivery happens inside this call: the payload makes a codec round trip and the server
     * handler runs before it returns, where Fabric sends over the connection and the handler runs
     * later on the server thread.
     */
    public static void send(CustomPacketPayload payload) {
        ServerPlayer player = connection;
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game");
        ServerPlayNetworking.receive(player, PayloadTypeRegistry.transfer(PayloadTypeRegistry.serverboundPlay(), payload, player.level().registryAccess()));
    }

    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer target, CustomPacketPayload payload) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (target != connection || handler == null) return;
        Minecraft client = Minecraft.getInstance();
        handler.receive(payload, new Context(client, client.player));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Unlike Fabric's context, this one has no response sender.
     */
    public record Context(Minecraft client, LocalPlayer player) {}
}
