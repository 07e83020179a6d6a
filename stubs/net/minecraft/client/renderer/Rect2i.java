// Stand-in for Minecraft's integer rectangle.
package net.minecraft.client.renderer;

public class Rect2i { public Rect2i(int x, int y, int width, int height) {} }
