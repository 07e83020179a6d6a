// Stand-in for Minecraft's dynamic texture: an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import javax.annotation.Nullable;
import net.minecraft.server.packs.resources.ResourceManager;

public class DynamicTexture extends AbstractTexture {
    @Nullable private NativeImage pixels;
    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }
    @Override public void load(ResourceManager manager) {}
    @Nullable public NativeImage getPixels() { return pixels; }
    public void upload() {}

    @Override public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
        releaseId();
    }
}
