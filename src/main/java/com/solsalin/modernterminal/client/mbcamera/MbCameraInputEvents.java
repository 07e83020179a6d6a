/*
 * Forwards NeoForge client events to MbCameraManager: the end of each tick to its per-tick update,
 * each screen opening so it can intercept the pause screen, and logout to end camera mode.
 */
package com.solsalin.modernterminal.client.mbcamera;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "modern_terminal", value = Dist.CLIENT)
public final class MbCameraInputEvents {

    private MbCameraInputEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        MbCameraManager.onClientTick();
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        MbCameraManager.onScreenOpening(event);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Exit also clears the ghost blocks, so nothing carries over into the next session.
        MbCameraManager.exit();
    }
}
