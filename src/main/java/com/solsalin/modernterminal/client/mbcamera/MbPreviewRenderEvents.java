/*
 * Draws the multiblock preview HUD on the client, while preview mode is on, after the vanilla
 * crosshair layer has rendered.
 */
package com.solsalin.modernterminal.client.mbcamera;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "modern_terminal", value = Dist.CLIENT)
public final class MbPreviewRenderEvents {
	private MbPreviewRenderEvents() {}

	@SubscribeEvent
	public static void onRenderGuiLayerPost(RenderGuiLayerEvent.Post event) {
		if (!MbPreviewManager.previewMode) return;
		// The Post event fires once for every GUI layer, so filtering by name draws the HUD only
		// once per frame.
		if (event.getName() != VanillaGuiLayers.CROSSHAIR) return;
		MbPreviewManager.drawHud(event.getGuiGraphics());
	}
}
