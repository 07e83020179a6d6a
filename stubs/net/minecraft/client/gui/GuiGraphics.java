// Stand-in for Minecraft's GUI drawing: records what it is asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public record Blit(ResourceLocation texture, int x, int y, int w, int h) {}
    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;
    public GuiGraphics(int guiWidth, int guiHeight) { this.guiWidth = guiWidth; this.guiHeight = guiHeight; }
    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }
    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    /** Returns the x where the text ends. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        texts.add(new Text(text, x, y, color));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /**
     * Draws and records nothing, unlike the game, which renders the item at (x, y).
     */
    public void renderItem(ItemStack stack, int x, int y) {}

    /** The count in the slot's corner, when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // The game also draws the durability bar and cooldown overlay; here only the count is
        // drawn.
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
    }

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uWidth, int vHeight,
                     int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, w, h));
    }
}
