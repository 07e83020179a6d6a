/*
 * Connects NeoForge client events to the static MbPreviewManager. Ticks, screen openings and
 * logout are forwarded directly; only the mouse handler holds logic of its own.
 */
package com.solsalin.modernterminal.client.mbcamera;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

/**
 * 多方块预览的输入钩:
 *
 *   - ClientTickEvent.Post / ScreenEvent.Opening: 转交 MbPreviewManager
 *   - InputEvent.MouseButton.Pre (RIGHT): 预览模式下按右键 → 取消该事件并退出预览
 *     (仅在无 screen 打开时,有 screen 时按右键交给 screen 处理)
 *   - ClientPlayerNetworkEvent.LoggingOut: 登出时退出预览
 */
@EventBusSubscriber(modid = "modern_terminal", value = Dist.CLIENT)
public final class MbPreviewInputEvents {

    private MbPreviewInputEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        MbPreviewManager.onClientTick();
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        MbPreviewManager.onScreenOpening(event);
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // These checks run before the button test, so with preview off or a screen open every
        // mouse button passes through untouched.
        if (!MbPreviewManager.previewMode) return;
        if (Minecraft.getInstance().screen != null) return; // 有 screen 时右键交给 screen
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Cancelling the Pre event keeps the right click from reaching the world as a normal
            // use action.
            event.setCanceled(true);
            MbPreviewManager.exit();
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // Unlike the camera's messages, the confirmation is a fixed yellow text line, not
                // a translation key, and it is skipped when no player exists.
                mc.player.sendSystemMessage(Component.literal("✗ 已取消建造预览")
                        .withStyle(ChatFormatting.YELLOW));
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Ending preview on logout keeps the preview state from carrying over into the next
        // session.
        MbPreviewManager.exit();
    }
}
