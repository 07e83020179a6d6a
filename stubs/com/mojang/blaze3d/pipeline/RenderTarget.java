// Stand-in for Mojang's render target: just its size.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;
    public RenderTarget(int width, int height) { this.width = width; this.height = height; }
}
