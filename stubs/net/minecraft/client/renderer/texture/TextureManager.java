// Stand-in for Minecraft's texture manager.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        // Unlike the game, this never calls the texture's load.
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(ResourceLocation location) {
        AbstractTexture t = byPath.remove(location);
        if (t != null) t.close();
    }
}
