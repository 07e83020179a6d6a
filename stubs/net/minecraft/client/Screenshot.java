// Stand-in for Minecraft's screenshot: a blank image the size of the target.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    /**
     * Every pixel is zero, unlike Minecraft, which reads the image from the target's framebuffer.
     */
    public static NativeImage takeScreenshot(RenderTarget target) { return new NativeImage(target.width, target.height, false); }
}
