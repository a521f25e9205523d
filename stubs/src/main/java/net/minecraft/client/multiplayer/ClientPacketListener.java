// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (plain, for building and running the mod here).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
