// Stand-in for Minecraft's text style: just the colour.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    @Nullable private final Integer color;
    private Style(@Nullable Integer color) { this.color = color; }
    public Style withColor(int rgb) { return new Style(rgb); }
    public Style withColor(ChatFormatting format) { return new Style(format.getColor()); }
    @Nullable public Integer getColor() { return color; }
}
