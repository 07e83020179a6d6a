package com.solsalin.modernterminal.client;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.mojang.blaze3d.platform.NativeImage;
import com.solsalin.modernterminal.ModernTerminalMod;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Home-screen wallpaper: one image file loaded as a dynamic texture. The chosen path is kept in a
 * plain text file of the game's config folder, so it survives restarts.
 */
public final class WallpaperManager {

    /**
     * Every wallpaper shares this one texture id. A new apply takes the id over, and clear
     * releases it.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("modern_terminal", "wallpaper");
    private static final String SAVE_FILE = "modern_terminal-wallpaper.txt";

    /**
     * "" means no wallpaper. render and clear both test it, so it is only set once a texture is
     * registered.
     */
    private static String path = "";
    private static String lastError = "";
    /**
     * Size of the applied image, in pixels. render passes it as the source area and as the texture
     * size.
     */
    private static int width;
    private static int height;

    private WallpaperManager() {}

    /** The applied wallpaper's path, "" when none. */
    public static String currentPath() { return path; }

    /** Why the last apply failed ("" after a success). */
    public static String lastError() { return lastError; }

    /**
     * Loads the image and makes it the wallpaper. On failure returns false with lastError set, and
     * the previous wallpaper stays: the old texture is only released once the new image is read.
     */
    public static boolean apply(String raw, boolean save) {
        // Null and blank input both count as "no path".
        String p = raw == null ? "" : raw.trim();
        if (p.isEmpty()) { lastError = "no path given"; return false; }
        Path file;
        try {
            file = Path.of(p);
        } catch (InvalidPathException e) {
            lastError = "bad path: " + e.getReason();
            return false;
        }
        // Directories and missing files are refused before anything is read.
        if (!Files.isRegularFile(file)) { lastError = "file not found: " + p; return false; }
        NativeImage image;
        try {
            image = decode(Files.readAllBytes(file));
        } catch (IOException | RuntimeException e) {
            lastError = "not a readable image: " + e.getMessage();
            return false;
        }
        var textures = Minecraft.getInstance().getTextureManager();
        // The old texture under the shared id is freed first, and then the new image takes that
        // id.
        textures.release(TEXTURE);
        textures.register(TEXTURE, new DynamicTexture(image));
        path = p;
        width = image.getWidth();
        height = image.getHeight();
        lastError = "";
        // Only user applies are written back. loadSaved passes false, so a start-up never rewrites
        // the file.
        if (save) save(p);
        return true;
    }

    /** png, jpg, bmp, gif or tga, as the picker offers, through STB (the game's NativeImage.read takes PNG only). */
    private static NativeImage decode(byte[] bytes) throws IOException {
        // STB needs an off-heap buffer, so the bytes are copied into native memory. flip sets
        // position 0 and limit = length. The outer finally frees it.
        ByteBuffer data = MemoryUtil.memAlloc(bytes.length).put(bytes).flip();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer w = stack.mallocInt(1), h = stack.mallocInt(1), channels = stack.mallocInt(1);
            // Asking for 4 channels makes STB convert any image to RGBA. channels receives the
            // file's own count and is not used.
            ByteBuffer rgba = STBImage.stbi_load_from_memory(data, w, h, channels, 4);
            if (rgba == null) throw new IOException(STBImage.stbi_failure_reason());
            try {
                // STB's RGBA bytes read as a little-endian int are the ABGR that setPixelRGBA takes
                IntBuffer pixels = rgba.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                // Row-major index: in an image 4 wide, pixel (2,1) is int 2 + 1*4 = 6.
                int imageWidth = w.get(0), imageHeight = h.get(0);
                // false skips zero-filling, because the loop below writes every pixel.
                NativeImage image = new NativeImage(imageWidth, imageHeight, false);
                for (int y = 0; y < imageHeight; y++) {
                    for (int x = 0; x < imageWidth; x++) image.setPixelRGBA(x, y, pixels.get(x + y * imageWidth));
                }
                return image;
            } finally {
                // STB's buffer is freed even when building the NativeImage throws.
                STBImage.stbi_image_free(rgba);
            }
        } finally {
            MemoryUtil.memFree(data);
        }
    }

    public static void clear(boolean save) {
        // Nothing is registered when path is "", so there is nothing to release.
        if (!path.isEmpty()) Minecraft.getInstance().getTextureManager().release(TEXTURE);
        path = "";
        lastError = "";
        if (save) save("");
    }

    /** Applies the saved path again (client setup). A file gone since then just leaves no wallpaper. */
    public static void loadSaved() {
        clear(false); // a client start begins with no wallpaper but the saved one
        Path f = saveFile();
        if (!Files.isRegularFile(f)) return;
        try {
            String saved = Files.readString(f, StandardCharsets.UTF_8).trim();
            // An empty saved file means the wallpaper was cleared.
            if (!saved.isEmpty() && !apply(saved, false)) {
                ModernTerminalMod.LOGGER.warn("[WALLPAPER] saved wallpaper not applied: {}", lastError);
            }
        } catch (IOException e) {
            ModernTerminalMod.LOGGER.warn("[WALLPAPER] could not read {}", f, e);
        }
    }

    /** Stretches the wallpaper over the home element (installed as TerminalUI.wallpaperRenderer). */
    public static void render(GUIContext ctx, UIElement home) {
        if (path.isEmpty() || width <= 0 || height <= 0) return;
        // The whole image, width x height, is stretched onto the element. For example, a 1920x1080
        // image is squeezed into a 200x120 home element.
        ctx.graphics.blit(TEXTURE, (int) home.getPositionX(), (int) home.getPositionY(),
                (int) home.getSizeWidth(), (int) home.getSizeHeight(), 0, 0, width, height, width, height);
    }

    private static Path saveFile() {
        return FMLPaths.CONFIGDIR.get().resolve(SAVE_FILE);
    }

    private static void save(String value) {
        Path f = saveFile();
        try {
            // The config folder is created if missing. A failed save is only logged; the wallpaper
            // stays applied for this session.
            Files.createDirectories(f.getParent());
            Files.writeString(f, value, StandardCharsets.UTF_8);
        } catch (IOException e) {
            ModernTerminalMod.LOGGER.warn("[WALLPAPER] could not save {}", f, e);
        }
    }
}
