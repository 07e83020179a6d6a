// Stand-in for NeoForge's packet distributor: one process plays both sides, so a packet is encoded with its
// registered codec, decoded anew and handed to the other side's handler at once.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Stand-in: the integrated server's player, who receives what the client sends; set by the host. */
    public static ServerPlayer serverPlayer;

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, true, serverPlayer);
        for (CustomPacketPayload p : payloads) deliver(p, true, serverPlayer);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Delivery is immediate and always goes to the local client player, whichever player is
        // named; NeoForge sends to that player's connection.
        if (player.connection == null) return; // gone: nobody to receive it
        Player client = Minecraft.getInstance().player;
        deliver(payload, false, client);
        for (CustomPacketPayload p : payloads) deliver(p, false, client);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Registered r = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (r == null || r.toServer() != toServer)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the "
                    + (toServer ? "server" : "client"));
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) r.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        codec.encode(buf, payload);
        CustomPacketPayload received = codec.decode(buf);
        ((IPayloadHandler<CustomPacketPayload>) r.handler()).handle(received, new IPayloadContext() {
            @Override
            public Player player() { return receiver; }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
