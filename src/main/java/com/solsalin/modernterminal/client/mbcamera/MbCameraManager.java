/*
 * Holds the client-side state of the multiblock camera in static fields, driven by
 * MbCameraInputEvents, by scan results from the network and by HUD drawing from
 * MbCameraRenderEvents. enter() resets the state and reads the held terminal's battery. While
 * mbCameraMode is on, onClientTick charges a local energy estimate every 20 ticks and rescans the
 * last known controller. It also requests a scan whenever the crosshair block changes, and every
 * 20 ticks on the same block. onScanResult sets the status drawn by drawHud and the ghost blocks
 * in MbGhostRenderer; leaving on pause, drained energy or a missing battery asks the server to
 * reopen the terminal.
 */
package com.solsalin.modernterminal.client.mbcamera;

import com.solsalin.modernterminal.ModernTerminalMod;
import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.device.TerminalDeviceHandler;
import com.solsalin.modernterminal.multiblock.GtmMultiblockCatalog;
import com.solsalin.modernterminal.multiblock.MultiblockShapeData;
import com.solsalin.modernterminal.network.TerminalPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * 多方块摄像头运行时状态。Esc 退出并重开终端。
 * 每 tick 判定准星方块, 对准变化即发扫描, 同一方块每 20 tick 重发一次;与 MbPreviewManager 独立。
 */
public final class MbCameraManager {

    /** 摄像头模式是否开启。 */
    public static boolean mbCameraMode = false;

    /**
     * NONE when no block is aimed at, CHECKING while a scan is pending, UNKNOWN when the aimed
     * block isn't a known multiblock, and FORMED or INCOMPLETE from a scan result.
     */
    public enum Status { NONE, UNKNOWN, CHECKING, FORMED, INCOMPLETE }

    private static Status status = Status.NONE;
    /**
     * Block under the crosshair at the last tick, or null when no block is aimed at.
     */
    private static BlockPos aimedPos;
    /**
     * Ticks since the last scan of aimedPos; sendScan resets it.
     */
    private static int resendTimer;
    private static BlockPos lastControllerPos; // 幽灵持续刷新用的控制器位置
    private static int controllerRescanTimer;
    /**
     * Counts ticks toward the next energy charge.
     */
    private static int drainTimer;
    /**
     * Battery maximum read at enter(); 0 means no terminal battery was found, and the first charge
     * then ends camera mode.
     */
    private static long cameraMaxCharge;
    /** 本地能量估算: 每秒扣 100。 */
    private static long cameraChargeEstimate;
    /**
     * Name and missing-block count of the last recognised multiblock, shown by drawHud.
     */
    private static String mbName = "";
    private static int missingCount;

    private MbCameraManager() {
    }

    public static void enter() {
        mbCameraMode = true;
        aimedPos = null;
        resendTimer = 0;
        lastControllerPos = null;
        controllerRescanTimer = 0;
        drainTimer = 0;
        initChargeEstimate();
        status = Status.NONE;
        mbName = "";
        missingCount = 0;
        MbGhostRenderer.clear();
    }

    /**
     * Timers, energy and name are left as they are; enter() resets them the next time.
     */
    public static void exit() {
        mbCameraMode = false;
        aimedPos = null;
        lastControllerPos = null;
        status = Status.NONE;
        MbGhostRenderer.clear();
    }

    public static void onScreenOpening(ScreenEvent.Opening event) {
        // The pause screen opened by Esc is cancelled and replaced by leaving camera mode. The
        // reopen request is queued with tell, so it runs after this event handler has returned.
        if (mbCameraMode && event.getNewScreen() instanceof PauseScreen) {
            event.setCanceled(true);
            exit();
            Minecraft.getInstance().tell(TerminalPayloads::sendReopenTerminal);
        }
    }

    public static void onClientTick() {
        if (!mbCameraMode) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // 玩家或世界不存在: 退出摄像头模式
            exit();
            return;
        }
        // 每 20 tick 扣一次电
        if (++drainTimer >= 20) {
            drainTimer = 0;
            drainOnce(mc);
            if (!mbCameraMode) return; // drainOnce 触发了 exitAndReopen
        }
        // 控制器幽灵每 20 tick 重新扫描
        if (lastControllerPos != null && ++controllerRescanTimer >= 20) {
            controllerRescanTimer = 0;
            TerminalPayloads.sendMbScan(lastControllerPos);
        }
        BlockPos hit = null;
        // Only a block hit counts; misses and entity hits clear aimedPos below.
        if (mc.hitResult instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
            hit = bhr.getBlockPos();
        }
        if (hit == null) {
            aimedPos = null;
            status = Status.NONE; // 幽灵保留, 不清除
            return;
        }
        // A new block is scanned at once. The same block is rescanned when resendTimer reaches 20,
        // about once a second at 20 ticks per second.
        if (!hit.equals(aimedPos)) {
            aimedPos = hit;
            sendScan(hit);
        } else if (++resendTimer >= 20) {
            sendScan(hit);
        }
    }

    /**
     * Checks the main hand, then the off hand, for the first terminal item and reads its battery
     * from slot 0. With no terminal, both values stay 0.
     */
    private static void initChargeEstimate() {
        Minecraft mc = Minecraft.getInstance();
        cameraMaxCharge = 0;
        cameraChargeEstimate = 0;
        if (mc.player == null) return;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = mc.player.getItemInHand(hand);
            if (!stack.isEmpty() && stack.getItem() == ModernTerminalMod.TERMINAL.get()) {
                ItemStack battery = TerminalDeviceHandler
                        .readSlotFrom(stack, 0, mc.player.registryAccess());
                cameraMaxCharge = BatteryHelper.maxCharge(battery);
                cameraChargeEstimate = BatteryHelper.getCharge(battery);
                return;
            }
        }
    }

    /**
     * Subtracts MB_CAMERA_DRAIN_EU from the local estimate and notifies the server. Reaching 0 or
     * less ends camera mode without sending that last charge; e.g. with 250 left and a drain of
     * 100, the charges go 150, 50, then -50 ends it.
     */
    private static void drainOnce(Minecraft mc) {
        if (cameraMaxCharge <= 0) {
            mc.player.displayClientMessage(Component.translatable("gui.modern_terminal.mbcamera.no_battery"), false);
            exitAndReopen(mc);
            return;
        }
        cameraChargeEstimate -= TerminalPayloads.MB_CAMERA_DRAIN_EU;
        if (cameraChargeEstimate <= 0) {
            mc.player.displayClientMessage(Component.translatable("gui.modern_terminal.mbcamera.energy_empty"), false);
            exitAndReopen(mc);
            return;
        }
        TerminalPayloads.sendMbCameraDrain();
    }

    private static void exitAndReopen(Minecraft mc) {
        exit();
        mc.tell(TerminalPayloads::sendReopenTerminal);
    }

    private static void sendScan(BlockPos pos) {
        resendTimer = 0;
        status = Status.CHECKING;
        TerminalPayloads.sendMbScan(pos);
    }

    public static void onScanResult(TerminalPayloads.MbScanResultS2C payload) {
        if (!mbCameraMode) return;
        // Positions are compared as packed longs, and results for any other block are dropped.
        boolean forAimed = aimedPos != null && payload.controllerPos() == aimedPos.asLong();
        boolean forController = lastControllerPos != null && payload.controllerPos() == lastControllerPos.asLong();
        if (!forAimed && !forController) return; // 陌生方块的扫描结果忽略, 不污染幽灵
        // An unrecognised block only changes status when it is the aimed one; the ghosts and the
        // remembered controller stay.
        if (!payload.known()) {
            if (forAimed) status = Status.UNKNOWN;
            return;
        }
        // Any recognised result becomes the controller that onClientTick rescans every 20 ticks.
        lastControllerPos = BlockPos.of(payload.controllerPos());
        mbName = displayName(payload.mbId());
        if (payload.formed()) {
            if (forAimed) status = Status.FORMED;
            // 已成型: 清除幽灵
            missingCount = 0;
            MbGhostRenderer.clear();
        } else {
            if (forAimed) status = Status.INCOMPLETE;
            missingCount = payload.missingPos().length;
            // 未成型: 渲染缺失方块的幽灵
            MbGhostRenderer.apply(payload);
        }
    }

    /**
     * Uses the catalog's translation when it resolves, since I18n.get returns the key itself when
     * no translation exists. Otherwise it uses the id after its first colon, e.g. "ns:name" gives
     * "name".
     */
    private static String displayName(String mbId) {
        MultiblockShapeData shape = GtmMultiblockCatalog.getAll().get(mbId);
        if (shape != null) {
            String translated = I18n.get(shape.langKey);
            if (!translated.equals(shape.langKey)) return translated;
        }
        return mbId.contains(":") ? mbId.substring(mbId.indexOf(':') + 1) : mbId;
    }

    /**
     * HUD(准星层之后绘制,见 MbCameraRenderEvents): 纯文本,无背景。
     * 状态文字位于屏幕中线偏下。
     */
    public static void drawHud(GuiGraphics gui) {
        Minecraft mc = Minecraft.getInstance();
        int w = gui.guiWidth();
        int h = gui.guiHeight();
        gui.drawCenteredString(mc.font, Component.translatable("gui.modern_terminal.mbcamera.hint"), w / 2, 8, 0xFFFFFFFF);
        // Status lines start 14 pixels below the screen centre, 10 pixels apart; NONE draws only
        // the hint at the top.
        int y = h / 2 + 14;
        switch (status) {
            case UNKNOWN -> gui.drawCenteredString(mc.font, Component.translatable("gui.modern_terminal.mbcamera.unknown"), w / 2, y, 0xFFB0B0B0);
            case CHECKING -> gui.drawCenteredString(mc.font, Component.translatable("gui.modern_terminal.mbcamera.checking"), w / 2, y, 0xFFFFFFFF);
            case FORMED -> {
                gui.drawCenteredString(mc.font, Component.literal(mbName), w / 2, y, 0xFF80C0FF);
                gui.drawCenteredString(mc.font, Component.translatable("gui.modern_terminal.mbcamera.formed"), w / 2, y + 10, 0xFF60FF60);
            }
            case INCOMPLETE -> {
                gui.drawCenteredString(mc.font, Component.literal(mbName), w / 2, y, 0xFF80C0FF);
                gui.drawCenteredString(mc.font, Component.translatable("gui.modern_terminal.mbcamera.incomplete", missingCount), w / 2, y + 10, 0xFFFF5050);
                gui.drawCenteredString(mc.font, Component.translatable("gui.modern_terminal.mbcamera.ghost_hint"), w / 2, y + 20, 0xFFFF9090);
            }
            default -> {
            }
        }
    }
}
