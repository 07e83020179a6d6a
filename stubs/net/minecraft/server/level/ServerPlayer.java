// Stand-in for Minecraft's server player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Non-null while connected (the host sets it). */
    public ServerGamePacketListenerImpl connection;
    public ServerPlayer(ServerLevel level, GameProfile gameProfile) { super(level, gameProfile); }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
}
