// Stand-in for Minecraft's dynamic texture: an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.server.packs.resources.ResourceManager;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(NativeImage pixels) {}
    @Override public void load(ResourceManager manager) {}
}
