/*
 * Declares every terminal packet as a record with a hand-written codec whose write order must
 * match its decoding constructor field for field. register binds them all under protocol version
 * "1". Server-bound handlers, except the prospect request, go through onServer, which moves the
 * work to the server thread and looks up the hand holding the terminal. Client-bound handlers
 * queue their payload to the camera, prospect store or GUI. The send methods at the end are the
 * client's way to build and send each request.
 */
package com.solsalin.modernterminal.network;

import com.lowdragmc.lowdraglib2.gui.factory.HeldItemUIMenuType;
import com.solsalin.modernterminal.ModernTerminalMod;
import com.solsalin.modernterminal.client.gui.TerminalGui;
import com.solsalin.modernterminal.client.mbcamera.MbCameraManager;
import com.solsalin.modernterminal.client.prospect.ProspectClientStore;
import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.multiblock.MultiblockBuilder;
import com.solsalin.modernterminal.multiblock.MultiblockScanner;
import com.solsalin.modernterminal.prospect.ProspectScanManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The terminal's payloads, their registration and the client's senders. */
public final class TerminalPayloads {

    /** EU per drain packet (one a second). */
    public static final int PROSPECT_DRAIN_EU = 600, MB_CAMERA_DRAIN_EU = 100;

    private TerminalPayloads() {}

    /**
     * Names are namespaced under the mod id, so each name must be unique among these payloads; T
     * is inferred from the field that receives the result.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String name) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(ModernTerminalMod.MODID, name));
    }

    /**
     * centerX and centerZ are written as fixed four-byte ints, which suits coordinates that can be
     * negative, since a negative VarInt always takes five bytes.
     */
    public record ProspectRequestC2S(int scanId, int centerX, int centerZ, int radius) implements CustomPacketPayload {
        public static final Type<ProspectRequestC2S> TYPE = typeOf("prospect_request");
        /**
         * ofMember pairs the instance writer with the private buffer constructor, which acts as
         * the decoder.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ProspectRequestC2S> STREAM_CODEC =
                StreamCodec.ofMember(ProspectRequestC2S::write, ProspectRequestC2S::new);
        private ProspectRequestC2S(RegistryFriendlyByteBuf b) { this(b.readVarInt(), b.readInt(), b.readInt(), b.readVarInt()); }
        private void write(RegistryFriendlyByteBuf b) { b.writeVarInt(scanId).writeInt(centerX).writeInt(centerZ).writeVarInt(radius); }
        @Override public Type<ProspectRequestC2S> type() { return TYPE; }
    }

    /** Written inside ProspectChunkS2C; a null reprBlock travels as "". */
    public record OreHit(String key, int count, String reprBlock) {}

    /** cell = localX * 16 + localZ. */
    public record OreColumn(int cell, List<OreHit> hits) {}

    /**
     * Carries one chunk's ore columns. scanId ties the chunk to the request it answers.
     */
    public record ProspectChunkS2C(int scanId, int chunkX, int chunkZ, List<OreColumn> columns) implements CustomPacketPayload {
        public static final Type<ProspectChunkS2C> TYPE = typeOf("prospect_chunk");
        public static final StreamCodec<RegistryFriendlyByteBuf, ProspectChunkS2C> STREAM_CODEC =
                StreamCodec.ofMember(ProspectChunkS2C::write, ProspectChunkS2C::new);
        /**
         * Java evaluates the arguments left to right, so readColumns reads only after the three
         * header fields, matching write.
         */
        private ProspectChunkS2C(RegistryFriendlyByteBuf b) { this(b.readVarInt(), b.readInt(), b.readInt(), readColumns(b)); }
        private void write(RegistryFriendlyByteBuf b) {
            // Layout: scanId, chunkX, chunkZ, column count, then for each column its cell, its hit
            // count and its hits.
            b.writeVarInt(scanId).writeInt(chunkX).writeInt(chunkZ).writeVarInt(columns.size());
            for (OreColumn c : columns) {
                b.writeVarInt(c.cell()).writeVarInt(c.hits().size());
                // A null reprBlock goes out as "". readColumns maps "" back to null, so a real
                // empty string also arrives as null.
                for (OreHit h : c.hits()) b.writeUtf(h.key()).writeVarInt(h.count()).writeUtf(h.reprBlock() == null ? "" : h.reprBlock());
            }
        }
        private static List<OreColumn> readColumns(RegistryFriendlyByteBuf b) {
            List<OreColumn> cols = new ArrayList<>();
            // Counts down from the sent count; a count of 0 yields an empty list.
            for (int i = b.readVarInt(); i > 0; i--) {
                int cell = b.readVarInt();
                List<OreHit> hits = new ArrayList<>();
                for (int j = b.readVarInt(); j > 0; j--) {
                    String key = b.readUtf();
                    int count = b.readVarInt();
                    String repr = b.readUtf();
                    hits.add(new OreHit(key, count, repr.isEmpty() ? null : repr));
                }
                cols.add(new OreColumn(cell, hits));
            }
            return cols;
        }
        @Override public Type<ProspectChunkS2C> type() { return TYPE; }
    }

    /** EU to take from the battery of the terminal in hand. */
    public record DrainC2S(long amount) implements CustomPacketPayload {
        public static final Type<DrainC2S> TYPE = typeOf("drain");
        public static final StreamCodec<RegistryFriendlyByteBuf, DrainC2S> STREAM_CODEC = StreamCodec.ofMember(DrainC2S::write, DrainC2S::new);
        private DrainC2S(RegistryFriendlyByteBuf b) { this(b.readLong()); }
        private void write(RegistryFriendlyByteBuf b) { b.writeLong(amount); }
        @Override public Type<DrainC2S> type() { return TYPE; }
    }

    /**
     * pos is the packed BlockPos.asLong form, unpacked on the server with BlockPos.of.
     */
    public record MbScanC2S(long pos) implements CustomPacketPayload {
        public static final Type<MbScanC2S> TYPE = typeOf("mb_scan");
        public static final StreamCodec<RegistryFriendlyByteBuf, MbScanC2S> STREAM_CODEC = StreamCodec.ofMember(MbScanC2S::write, MbScanC2S::new);
        private MbScanC2S(RegistryFriendlyByteBuf b) { this(b.readLong()); }
        private void write(RegistryFriendlyByteBuf b) { b.writeLong(pos); }
        @Override public Type<MbScanC2S> type() { return TYPE; }
    }

    /** missingExpected[i]: block id expected at missingPos[i], "" when unknown. */
    public record MbScanResultS2C(long controllerPos, boolean known, boolean formed, String mbId,
                                  long[] missingPos, String[] missingExpected) implements CustomPacketPayload {
        public static final Type<MbScanResultS2C> TYPE = typeOf("mb_scan_result");
        public static final StreamCodec<RegistryFriendlyByteBuf, MbScanResultS2C> STREAM_CODEC =
                StreamCodec.ofMember(MbScanResultS2C::write, MbScanResultS2C::new);
        private MbScanResultS2C(RegistryFriendlyByteBuf b) {
            // The string count is read before the strings. The array is created empty here and
            // filled below; the record keeps the same array reference, so the filled values appear
            // in missingExpected.
            this(b.readLong(), b.readBoolean(), b.readBoolean(), b.readUtf(), b.readLongArray(), new String[b.readVarInt()]);
            for (int i = 0; i < missingExpected.length; i++) missingExpected[i] = b.readUtf();
        }
        private void write(RegistryFriendlyByteBuf b) {
            // writeLongArray carries its own length and missingExpected gets a separate count, so
            // the two lengths can differ; MbGhostRenderer.apply tolerates that.
            b.writeLong(controllerPos).writeBoolean(known).writeBoolean(formed).writeUtf(mbId)
                    .writeLongArray(missingPos).writeVarInt(missingExpected.length);
            for (String s : missingExpected) b.writeUtf(s);
        }
        @Override public Type<MbScanResultS2C> type() { return TYPE; }
    }

    public record ReopenTerminalC2S() implements CustomPacketPayload {
        public static final Type<ReopenTerminalC2S> TYPE = typeOf("reopen_terminal");
        public static final StreamCodec<RegistryFriendlyByteBuf, ReopenTerminalC2S> STREAM_CODEC =
                StreamCodec.ofMember(ReopenTerminalC2S::write, ReopenTerminalC2S::new);
        /**
         * The payload has no fields, so the decoder reads nothing and write writes nothing.
         */
        private ReopenTerminalC2S(RegistryFriendlyByteBuf b) { this(); }
        private void write(RegistryFriendlyByteBuf b) {}
        @Override public Type<ReopenTerminalC2S> type() { return TYPE; }
    }

    /** Asks for the submit progress of a structure and mode. */
    public record MbSubmitC2S(String id, boolean hatchless) implements CustomPacketPayload {
        public static final Type<MbSubmitC2S> TYPE = typeOf("mb_submit");
        public static final StreamCodec<RegistryFriendlyByteBuf, MbSubmitC2S> STREAM_CODEC = StreamCodec.ofMember(MbSubmitC2S::write, MbSubmitC2S::new);
        private MbSubmitC2S(RegistryFriendlyByteBuf b) { this(b.readUtf(), b.readBoolean()); }
        private void write(RegistryFriendlyByteBuf b) { b.writeUtf(id).writeBoolean(hatchless); }
        @Override public Type<MbSubmitC2S> type() { return TYPE; }
    }

    /** action: 1 submit all, 2 submit blockId only, 3 reset. */
    public record MbSubmitActionC2S(String id, boolean hatchless, int action, String blockId) implements CustomPacketPayload {
        public static final Type<MbSubmitActionC2S> TYPE = typeOf("mb_submit_action");
        public static final StreamCodec<RegistryFriendlyByteBuf, MbSubmitActionC2S> STREAM_CODEC =
                StreamCodec.ofMember(MbSubmitActionC2S::write, MbSubmitActionC2S::new);
        /**
         * action is written as a VarInt. Only values 1 to 3 change anything in
         * MultiblockBuilder.submit; other values only report.
         */
        private MbSubmitActionC2S(RegistryFriendlyByteBuf b) { this(b.readUtf(), b.readBoolean(), b.readVarInt(), b.readUtf()); }
        private void write(RegistryFriendlyByteBuf b) { b.writeUtf(id).writeBoolean(hatchless).writeVarInt(action).writeUtf(blockId); }
        @Override public Type<MbSubmitActionC2S> type() { return TYPE; }
    }

    public record MbSubmitResultS2C(String id, boolean hatchless, Map<String, Integer> submitted, boolean allDone)
            implements CustomPacketPayload {
        public static final Type<MbSubmitResultS2C> TYPE = typeOf("mb_submit_result");
        public static final StreamCodec<RegistryFriendlyByteBuf, MbSubmitResultS2C> STREAM_CODEC =
                StreamCodec.ofMember(MbSubmitResultS2C::write, MbSubmitResultS2C::new);
        /**
         * readCounts sits between the two booleans, matching write's order of id, hatchless, map,
         * allDone.
         */
        private MbSubmitResultS2C(RegistryFriendlyByteBuf b) { this(b.readUtf(), b.readBoolean(), readCounts(b), b.readBoolean()); }
        private void write(RegistryFriendlyByteBuf b) {
            b.writeUtf(id).writeBoolean(hatchless).writeVarInt(submitted.size());
            // Entries go out in the map's iteration order; readCounts fills a LinkedHashMap, so
            // that order survives. A repeated key on decode keeps the later count.
            submitted.forEach((k, v) -> b.writeUtf(k).writeVarInt(v));
            b.writeBoolean(allDone);
        }
        private static Map<String, Integer> readCounts(RegistryFriendlyByteBuf b) {
            Map<String, Integer> out = new LinkedHashMap<>();
            for (int i = b.readVarInt(); i > 0; i--) out.put(b.readUtf(), b.readVarInt());
            return out;
        }
        @Override public Type<MbSubmitResultS2C> type() { return TYPE; }
    }

    public record MbBuildC2S(String id, boolean hatchless, BlockPos origin, Direction facing) implements CustomPacketPayload {
        public static final Type<MbBuildC2S> TYPE = typeOf("mb_build");
        public static final StreamCodec<RegistryFriendlyByteBuf, MbBuildC2S> STREAM_CODEC = StreamCodec.ofMember(MbBuildC2S::write, MbBuildC2S::new);
        /**
         * facing travels as its enum ordinal, so both ends rely on the same Direction.values()
         * order.
         */
        private MbBuildC2S(RegistryFriendlyByteBuf b) { this(b.readUtf(), b.readBoolean(), b.readBlockPos(), Direction.values()[b.readVarInt()]); }
        private void write(RegistryFriendlyByteBuf b) { b.writeUtf(id).writeBoolean(hatchless).writeBlockPos(origin).writeVarInt(facing.ordinal()); }
        @Override public Type<MbBuildC2S> type() { return TYPE; }
    }

    /** Entries merged into the custom data of the terminal in hand (OpenTabs). */
    public record SavePrefsC2S(CompoundTag data) implements CustomPacketPayload {
        public static final Type<SavePrefsC2S> TYPE = typeOf("save_prefs");
        public static final StreamCodec<RegistryFriendlyByteBuf, SavePrefsC2S> STREAM_CODEC = StreamCodec.ofMember(SavePrefsC2S::write, SavePrefsC2S::new);
        /**
         * A missing tag is replaced by an empty CompoundTag, so the handler's merge always gets a
         * tag.
         */
        private SavePrefsC2S(RegistryFriendlyByteBuf b) { this(Objects.requireNonNullElseGet(b.readNbt(), CompoundTag::new)); }
        private void write(RegistryFriendlyByteBuf b) { b.writeNbt(data); }
        @Override public Type<SavePrefsC2S> type() { return TYPE; }
    }

    /** Client classes are touched only inside the client handlers' lambdas, which run only on the client. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version string given to this registrar.
        PayloadRegistrar r = event.registrar("1");
        // ProspectScanManager.onRequest takes the payload and context directly, without onServer,
        // so it does its own thread and hand handling.
        r.playToServer(ProspectRequestC2S.TYPE, ProspectRequestC2S.STREAM_CODEC, ProspectScanManager::onRequest);
        // enqueueWork runs the store update on the client's main thread instead of the network
        // thread.
        r.playToClient(ProspectChunkS2C.TYPE, ProspectChunkS2C.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> ProspectClientStore.applyChunk(p)));
        r.playToServer(DrainC2S.TYPE, DrainC2S.STREAM_CODEC, (p, ctx) -> onServer(ctx, (sp, hand) -> {
            // The drained stack is the one in the terminal's hand; BatteryHelper reads and
            // rewrites its slot-0 battery.
            if (hand != null) BatteryHelper.drain(sp.getItemInHand(hand), p.amount());
        }));
        // The hand is ignored here: a scan is answered whether or not a terminal is held.
        r.playToServer(MbScanC2S.TYPE, MbScanC2S.STREAM_CODEC, (p, ctx) -> onServer(ctx, (sp, hand) -> onMbScan(sp, p.pos())));
        r.playToClient(MbScanResultS2C.TYPE, MbScanResultS2C.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> MbCameraManager.onScanResult(p)));
        r.playToServer(ReopenTerminalC2S.TYPE, ReopenTerminalC2S.STREAM_CODEC, (p, ctx) -> onServer(ctx, (sp, hand) -> {
            // Reopens the same held-item menu that TerminalItem.use opens, for the hand found to
            // hold the terminal.
            if (hand != null) HeldItemUIMenuType.openUI(sp, hand);
        }));
        r.playToServer(MbSubmitC2S.TYPE, MbSubmitC2S.STREAM_CODEC,
                (p, ctx) -> onServer(ctx, (sp, hand) -> onSubmit(sp, hand, p.id(), p.hatchless(), 0, "")));
        r.playToServer(MbSubmitActionC2S.TYPE, MbSubmitActionC2S.STREAM_CODEC,
                (p, ctx) -> onServer(ctx, (sp, hand) -> onSubmit(sp, hand, p.id(), p.hatchless(), p.action(), p.blockId())));
        r.playToClient(MbSubmitResultS2C.TYPE, MbSubmitResultS2C.STREAM_CODEC, (p, ctx) -> ctx.enqueueWork(() -> TerminalGui.onMbSubmitResult(p)));
        r.playToServer(MbBuildC2S.TYPE, MbBuildC2S.STREAM_CODEC, (p, ctx) -> onServer(ctx, (sp, hand) -> {
            // build checks that all materials are in and logs instead of building when they are
            // not.
            if (hand != null) MultiblockBuilder.build(sp, sp.getItemInHand(hand), p.id(), p.hatchless(), p.origin(), p.facing());
        }));
        r.playToServer(SavePrefsC2S.TYPE, SavePrefsC2S.STREAM_CODEC, (p, ctx) -> onServer(ctx, (sp, hand) -> {
            // merge overlays the client's keys onto the existing custom data; keys the client did
            // not send, such as MbSubmit, are kept.
            if (hand != null) CustomData.update(DataComponents.CUSTOM_DATA, sp.getItemInHand(hand), tag -> tag.merge(p.data()));
        }));
    }

    /** Runs on the server thread with the sender and the hand holding the terminal (null without one). */
    private static void onServer(IPayloadContext ctx, BiConsumer<ServerPlayer, InteractionHand> work) {
        ctx.enqueueWork(() -> {
            // The instanceof check also gives the player the ServerPlayer type the handlers need.
            if (ctx.player() instanceof ServerPlayer sp) work.accept(sp, terminalHand(sp));
        });
    }

    /** The hand holding the terminal, or null without one. */
    @Nullable
    public static InteractionHand terminalHand(ServerPlayer sp) {
        // values() lists MAIN_HAND before OFF_HAND, so the main hand wins when both hold a
        // terminal.
        for (InteractionHand hand : InteractionHand.values()) {
            // Matches by item type only, so any terminal stack counts, whatever its components.
            if (sp.getItemInHand(hand).getItem() == ModernTerminalMod.TERMINAL.get()) return hand;
        }
        return null;
    }

    private static void onMbScan(ServerPlayer sp, long pos) {
        // The packed long is unpacked and scanned as the controller position the client asked
        // about.
        MultiblockScanner.ScanResult r = MultiblockScanner.scan(sp, BlockPos.of(pos));
        int n = r.missing().size();
        // Both arrays have the same length n, so index i means the same missing cell in each.
        long[] missing = new long[n];
        String[] expected = new String[n];
        for (int i = 0; i < n; i++) {
            MultiblockScanner.ScanResult.Missing m = r.missing().get(i);
            missing[i] = m.pos().asLong();
            // A null expected state becomes "", which the client reads as an unknown block and
            // skips.
            expected[i] = m.expected() == null ? "" : BuiltInRegistries.BLOCK.getKey(m.expected().getBlock()).toString();
        }
        // The requested pos is echoed as controllerPos. A null mbId is sent as "" because the
        // string codec has no null form.
        PacketDistributor.sendToPlayer(sp, new MbScanResultS2C(pos, r.known(), r.formed(), r.mbId() == null ? "" : r.mbId(), missing, expected));
    }

    /** Every submit request is answered; without a terminal in hand the progress reads empty. */
    private static void onSubmit(ServerPlayer sp, InteractionHand hand, String id, boolean hatchless, int action, String blockId) {
        // Every submit request gets an answer. With no terminal held, the reply holds no progress
        // and allDone false, the same shape submit returns for an unknown id.
        PacketDistributor.sendToPlayer(sp, hand == null ? new MbSubmitResultS2C(id, hatchless, Map.of(), false)
                : MultiblockBuilder.submit(sp, sp.getItemInHand(hand), id, hatchless, action, blockId));
    }

    /**
     * The amounts are the per-second constants above; the server's drain never takes the battery
     * below zero, so less may actually be taken.
     */
    public static void sendProspectDrain() { PacketDistributor.sendToServer(new DrainC2S(PROSPECT_DRAIN_EU)); }
    public static void sendMbCameraDrain() { PacketDistributor.sendToServer(new DrainC2S(MB_CAMERA_DRAIN_EU)); }
    public static void sendReopenTerminal() { PacketDistributor.sendToServer(new ReopenTerminalC2S()); }
    /**
     * Sends the position packed as a long; the server unpacks it with BlockPos.of.
     */
    public static void sendMbScan(BlockPos pos) { PacketDistributor.sendToServer(new MbScanC2S(pos.asLong())); }
    public static void sendSavePrefs(CompoundTag data) { PacketDistributor.sendToServer(new SavePrefsC2S(data)); }
    public static void sendMbSubmit(String id, boolean hatchless) { PacketDistributor.sendToServer(new MbSubmitC2S(id, hatchless)); }

    /**
     * action uses MultiblockBuilder's ACTION_ALL, ACTION_ONE and ACTION_RESET values; blockId
     * matters only for ACTION_ONE.
     */
    public static void sendMbSubmitAction(String id, boolean hatchless, int action, String blockId) {
        PacketDistributor.sendToServer(new MbSubmitActionC2S(id, hatchless, action, blockId));
    }

    public static void sendMbBuild(String id, boolean hatchless, BlockPos origin, Direction facing) {
        // The server builds only when the submitted progress for this id and mode is complete,
        // turning the shape from NORTH to facing around origin.
        PacketDistributor.sendToServer(new MbBuildC2S(id, hatchless, origin, facing));
    }
}
