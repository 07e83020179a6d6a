/*
 * Keeps a client-side map from world positions to block states and draws each entry full-bright in
 * the AFTER_TRANSLUCENT_BLOCKS render stage. apply rebuilds the map from a scan result, and clear
 * empties it. After those ghosts, the same draw step renders MbPreviewManager's shape while
 * preview mode is on. Positions and states for the preview go through MultiblockBuilder.worldPos
 * and rotation, so the preview lines up with what the server's build places.
 */
package com.solsalin.modernterminal.client.mbcamera;

import com.mojang.blaze3d.vertex.PoseStack;
import com.solsalin.modernterminal.multiblock.MultiblockBuilder;
import com.solsalin.modernterminal.multiblock.MultiblockShapeData;
import com.solsalin.modernterminal.network.TerminalPayloads;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws blocks that are not there: the multiblock camera's missing blocks (each as the block it
 * expects) and, in preview mode, the whole shape MbPreviewManager is placing.
 */
@EventBusSubscriber(modid = "modern_terminal", value = Dist.CLIENT)
public final class MbGhostRenderer {

    /**
     * Keyed by position, so a position repeated in one scan keeps the last state. Insertion order
     * is also draw order.
     */
    private static final Map<BlockPos, BlockState> ghosts = new LinkedHashMap<>();

    private MbGhostRenderer() {}

    /** Replaces the ghosts with the scan's missing cells; a cell with no known block shows nothing. */
    public static void apply(TerminalPayloads.MbScanResultS2C p) {
        // Cleared first so cells that were missing in an earlier scan but are filled now stop
        // showing.
        ghosts.clear();
        long[] pos = p.missingPos();
        String[] expected = p.missingExpected();
        for (int i = 0; i < pos.length; i++) {
            // missingExpected may be null or shorter than missingPos. Such cells get "", which
            // stateOf turns into null, so they are skipped.
            BlockState state = stateOf(expected != null && i < expected.length ? expected[i] : "");
            if (state != null) ghosts.put(BlockPos.of(pos[i]), state);
        }
    }

    public static void clear() { ghosts.clear(); }

    @Nullable
    private static BlockState stateOf(@Nullable String id) {
        // tryParse yields null for a malformed id, so a bad string is dropped instead of throwing.
        ResourceLocation rl = id == null || id.isEmpty() ? null : ResourceLocation.tryParse(id);
        if (rl == null) return null;
        // The block registry answers an unregistered id with air, so the isAir check below filters
        // unknown ids as well as real air.
        BlockState state = BuiltInRegistries.BLOCK.get(rl).defaultBlockState();
        return state.isAir() ? null : state;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage each frame; drawing in only one stage keeps each ghost
        // drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource buffers = mc.renderBuffers().bufferSource();
        for (Map.Entry<BlockPos, BlockState> e : ghosts.entrySet()) {
            draw(mc, pose, buffers, cam, e.getKey(), e.getValue());
        }
        MultiblockShapeData shape = MbPreviewManager.shape();
        BlockPos origin = MbPreviewManager.origin();
        // The preview needs all three: preview mode on, a shape and an origin.
        if (!MbPreviewManager.previewMode || shape == null || origin == null) return;
        for (Map.Entry<BlockPos, BlockState> e : shape.localBlocks.entrySet()) {
            // Hatchless mode leaves out hatch cells, matching what MultiblockBuilder.build skips.
            if (MbPreviewManager.hatchless() && shape.hatchLocals.contains(e.getKey())) continue;
            if (e.getValue().isAir()) continue;
            draw(mc, pose, buffers, cam,
                    MultiblockBuilder.worldPos(origin, e.getKey(), MbPreviewManager.facing()),
                    e.getValue().rotate(MultiblockBuilder.rotation(MbPreviewManager.facing())));
        }
    }

    private static void draw(Minecraft mc, PoseStack pose, MultiBufferSource buffers, Vec3 cam, BlockPos pos, BlockState state) {
        pose.pushPose();
        // The pose is camera-relative. For example, a block at (10, 64, -3) seen from (8.5, 65.2,
        // 0) is translated by (1.5, -1.2, -3).
        pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        // FULL_BRIGHT keeps ghosts visible in dark places, because no world light is sampled.
        mc.getBlockRenderer().renderSingleBlock(state, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
