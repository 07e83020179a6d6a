// Stand-in for MCEF's page renderer: the texture id a page is drawn into.
package com.cinemamod.mcef;

public final class MCEFRenderer {
    private static int nextId = 1;
    private final int textureId = nextId++;

    public int getTextureID() { return textureId; }
}
