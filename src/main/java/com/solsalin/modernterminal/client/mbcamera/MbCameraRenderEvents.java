/*
 * Subscribes to the client GUI layer post-render event and passes that layer's GuiGraphics to
 * MbCameraManager.drawHud while camera mode is on.
 */
package com.solsalin.modernterminal.client.mbcamera;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * 在 CROSSHAIR 层之后绘制摄像头 HUD。
 */
@EventBusSubscriber(modid = "modern_terminal", value = Dist.CLIENT)
public final class MbCameraRenderEvents {

    private MbCameraRenderEvents() {
    }

    @SubscribeEvent
    public static void onRenderGuiLayerPost(RenderGuiLayerEvent.Post event) {
        // The event fires once per layer, so the layer test keeps the HUD to a single draw per
        // frame.
        if (MbCameraManager.mbCameraMode
                && event.getName() == VanillaGuiLayers.CROSSHAIR) {
            MbCameraManager.drawHud(event.getGuiGraphics());
        }
    }
}
