/*
 * Connects the spawner network channel to Fabric client networking for receiving and sending
 * payloads.
 */
package net.lorvifen.spawncontrol.client;

import net.lorvifen.spawncontrol.network.SpawnControlNetwork;
import net.lorvifen.spawncontrol.network.compat.NetworkEvent;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@Environment(EnvType.CLIENT) public final class FabricNetworkClient {
    /**
     * Each payload type gets a global receiver whose handler receives a context that schedules
     * work through the client's execute.
     */
    public static void initialize() { SpawnControlNetwork.spawnerChannel().registerClientReceiver((type,handler)->ClientPlayNetworking.registerGlobalReceiver(type,(payload,context)->handler.accept(payload,new NetworkEvent.Context(null,context.client()::execute)))); }
    public static void send(CustomPacketPayload payload) { ClientPlayNetworking.send(payload); }
}
