// Stand-in for Minecraft's font: 6 px per character, 9 px lines.
package net.minecraft.client.gui;

public class Font {
    /**
     * Every character is 6 wide here, unlike Minecraft's font, which measures each glyph.
     */
    public int width(String text) { return text == null ? 0 : 6 * text.length(); }
}
