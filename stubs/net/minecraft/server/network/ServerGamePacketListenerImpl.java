// Stand-in for Minecraft's server-side connection of a player.
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {}
