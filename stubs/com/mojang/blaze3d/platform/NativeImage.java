// Stand-in for Mojang's native image: pixels in memory, PNG files via ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        // The useCalloc flag is ignored. The game leaves the memory uninitialised when it is
        // false, but this array always starts zeroed.
        this.pixels = new int[width * height];
    }

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /** PNG only, as the game's: the signature is checked first. */
    public static NativeImage read(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        if (!Arrays.equals(Arrays.copyOf(bytes, 8), PNG_SIGNATURE)) throw new IOException("Bad PNG Signature");
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) throw new IOException("Not a readable image");
        NativeImage n = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < n.height; y++) {
            for (int x = 0; x < n.width; x++) n.setPixelRGBA(x, y, swapRedBlue(img.getRGB(x, y)));
        }
        return n;
    }

    // ARGB <-> ABGR.
    private static int swapRedBlue(int c) { return c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * There is no bounds check here, unlike the game, which throws IllegalArgumentException; here
     * (width, 0) reads (0, 1).
     */
    public int getPixelRGBA(int x, int y) { return pixels[x + y * width]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[x + y * width] = abgr; }

    public void writeToFile(Path path) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) { for (int x = 0; x < width; x++) img.setRGB(x, y, swapRedBlue(getPixelRGBA(x, y))); }
        if (!ImageIO.write(img, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    // The pixels live on the Java heap, so there is nothing to free.
    @Override public void close() {}
}
