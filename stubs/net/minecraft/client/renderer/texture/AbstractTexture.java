// Stand-in for Minecraft's texture: a GL id handed out on first use.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    protected int id = -1;
    public abstract void load(ResourceManager manager) throws IOException;
    public int getId() { if (id == -1) id = nextId++; return id; }
    public void releaseId() { id = -1; }
    @Override public void close() {}
}
