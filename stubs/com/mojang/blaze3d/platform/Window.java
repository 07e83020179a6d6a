// Stand-in for Mojang's window: handle, size, GUI scale.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle;
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(long handle, int width, int height, int guiScale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }
    public long getWindow() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return (width + guiScale - 1) / guiScale; }
    public int getGuiScaledHeight() { return (height + guiScale - 1) / guiScale; }
}
