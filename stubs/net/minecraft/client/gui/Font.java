// Stand-in for Minecraft's font: 6 px per character, 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int lineHeight = 9;
    public int width(String text) { return text == null ? 0 : 6 * text.length(); }
    public int width(FormattedText text) { return width(text.getString()); }
}
