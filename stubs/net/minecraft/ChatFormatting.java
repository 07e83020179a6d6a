// Stand-in for Minecraft's chat colours the code uses.
package net.minecraft;

public enum ChatFormatting {
    YELLOW(0xFFFF55), RED(0xFF5555), GREEN(0x55FF55);
    private final Integer color;
    ChatFormatting(int color) { this.color = color; }
    public Integer getColor() { return color; }
}
