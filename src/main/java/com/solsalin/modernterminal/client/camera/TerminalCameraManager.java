package com.solsalin.modernterminal.client.camera;

import com.mojang.blaze3d.platform.NativeImage;
import com.solsalin.modernterminal.network.TerminalPayloads;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.lwjgl.glfw.GLFW;

/**
 * Terminal camera mode: the screen is closed, a HUD hint is drawn after the crosshair, a left click
 * saves a photo of the view (and does nothing else), Esc leaves and reopens the terminal. State and
 * its game-bus listeners live in this one class.
 */
@EventBusSubscriber(modid = "modern_terminal", value = Dist.CLIENT)
public final class TerminalCameraManager {

    /**
     * Set by enter(). Cleared when Esc is pressed (the pause screen is refused) and on logout.
     */
    public static boolean cameraMode = false;

    private TerminalCameraManager() {}

    public static void enter() { cameraMode = true; }

    public static void exit() { cameraMode = false; }

    @SubscribeEvent
    public static void onRenderGuiLayerPost(RenderGuiLayerEvent.Post event) {
        // RenderGuiLayerEvent.Post fires once per layer. Filtering on the crosshair layer draws
        // the hint once per frame, 8 GUI units from the top.
        if (!cameraMode || !VanillaGuiLayers.CROSSHAIR.equals(event.getName())) return;
        GuiGraphics gui = event.getGuiGraphics();
        gui.drawCenteredString(Minecraft.getInstance().font,
                Component.translatable("gui.modern_terminal.camera.hint"), gui.guiWidth() / 2, 8, 0xFFFFFFFF);
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // With a screen open the click belongs to the screen.
        if (!cameraMode || Minecraft.getInstance().screen != null) return;
        // Right and middle clicks pass through to the game unchanged.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        // Press and release are both swallowed so the click never breaks a block; the photo is
        // taken on the press.
        event.setCanceled(true);
        if (event.getAction() != GLFW.GLFW_RELEASE) takePhoto();
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Esc normally opens the pause screen. Here it is refused and acts as the camera's exit
        // key instead.
        if (cameraMode && event.getNewScreen() instanceof PauseScreen) {
            event.setCanceled(true);
            exit();
            // Deferred so the terminal is not opened inside this screen event.
            Minecraft.getInstance().tell(TerminalPayloads::sendReopenTerminal);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the flag so the next session does not start in camera mode.
        exit();
    }

    private static void takePhoto() {
        Minecraft mc = Minecraft.getInstance();
        String name = null;
        // The view is captured before the chat line below is added.
        NativeImage shot = Screenshot.takeScreenshot(mc.getMainRenderTarget());
        try {
            name = TerminalPhotoStore.save(shot);
        } finally {
            // The screenshot holds native memory, so it is closed even when saving throws.
            shot.close();
        }
        // Without a player the photo is still saved; only the message is skipped.
        if (mc.player == null) return;
        mc.player.displayClientMessage(name != null
                ? Component.translatable("gui.modern_terminal.camera.saved", name).withStyle(ChatFormatting.GREEN)
                : Component.translatable("gui.modern_terminal.camera.failed").withStyle(ChatFormatting.RED), false);
    }
}
