package com.solsalin.modernterminal.client.camera;

import com.mojang.blaze3d.platform.NativeImage;
import com.solsalin.modernterminal.ModernTerminalMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

/**
 * Photos of the terminal camera: PNG files in {@code <game dir>/terminal_photos}, named by the time
 * they were taken ({@code yyyy-MM-dd_HH.mm.ss.png}, {@code _2}, {@code _3}... when taken in the same
 * second). Textures are loaded once per name and released on delete.
 */
public final class TerminalPhotoStore {

    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");
    private static final DateTimeFormatter SHOWN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Length of the time part in every photo name. displayDate and sortKey cut names at this
     * point.
     */
    private static final int TIME_LEN = 19; // length of "yyyy-MM-dd_HH.mm.ss"
    /**
     * Maps a file name to its texture id. Names whose load failed keep an entry too, so they are
     * not read again every frame.
     */
    private static final Map<String, ResourceLocation> textures = new HashMap<>();
    /**
     * The texture manager the cached ids were registered in.
     */
    @Nullable private static TextureManager cacheOwner;

    private TerminalPhotoStore() {}

    public static Path dir() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("terminal_photos");
    }

    /** Writes the image as a new photo; returns its file name, or null when it could not be written. */
    @Nullable
    public static String save(NativeImage image) {
        try {
            Path dir = dir();
            Files.createDirectories(dir);
            // Local clock time to the second. Two photos in the same second get a counter suffix.
            String base = LocalDateTime.now().format(FILE_TIME);
            String name = base + ".png";
            // The first photo in a second gets the plain name, the second gets "_2", the third
            // "_3", and so on.
            for (int i = 2; Files.exists(dir.resolve(name)); i++) name = base + "_" + i + ".png";
            image.writeToFile(dir.resolve(name));
            return name;
        } catch (IOException | RuntimeException e) {
            ModernTerminalMod.LOGGER.warn("[CAMERA] could not save photo", e);
            return null;
        }
    }

    /** The photo file names, newest first; empty when the folder does not exist. */
    public static List<String> listPhotos() {
        List<String> out = new ArrayList<>();
        Path dir = dir();
        if (!Files.isDirectory(dir)) return out;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.png")) {
            for (Path f : files) if (Files.isRegularFile(f)) out.add(f.getFileName().toString());
        } catch (IOException e) {
            ModernTerminalMod.LOGGER.warn("[CAMERA] could not list {}", dir, e);
        }
        // Sorted by sortKey in reverse, so the latest second comes first and, within one second,
        // the highest counter comes first.
        out.sort(Comparator.comparing(TerminalPhotoStore::sortKey).reversed());
        return out;
    }

    /** The photo as a texture, loaded on first use. A file that does not load gives a texture id with nothing behind it. */
    public static ResourceLocation texture(String name) {
        TextureManager manager = Minecraft.getInstance().getTextureManager();
        // Textures belong to one texture manager; a new one (a new client) starts the cache again.
        if (manager != cacheOwner) {
            textures.clear();
            cacheOwner = manager;
        }
        ResourceLocation loc = textures.get(name);
        if (loc != null) return loc;
        // Resource paths allow only lowercase letters, digits and "._-", so other characters
        // become "_". The hash of the untouched name keeps ids distinct for names that clean up
        // alike, such as "A.png" and "a.png".
        loc = ResourceLocation.fromNamespaceAndPath("modern_terminal",
                "photos/" + name.toLowerCase().replaceAll("[^a-z0-9._-]", "_") + "_" + Integer.toHexString(name.hashCode()));
        // Stored before loading, so a file that fails is tried only once.
        textures.put(name, loc);
        try (InputStream in = Files.newInputStream(file(name))) {
            // NativeImage.read takes PNG, which is the format save writes.
            manager.register(loc, new DynamicTexture(NativeImage.read(in)));
        } catch (IOException | RuntimeException e) {
            ModernTerminalMod.LOGGER.warn("[CAMERA] could not load photo {}", name, e);
        }
        return loc;
    }

    /** "yyyy-MM-dd HH:mm:ss" from the file name; the name itself when it holds no time. */
    public static String displayDate(String name) {
        // Names shorter than the time part are shown as they are.
        if (name.length() < TIME_LEN) return name;
        try {
            return LocalDateTime.parse(name.substring(0, TIME_LEN), FILE_TIME).format(SHOWN_TIME);
        } catch (DateTimeParseException e) {
            return name;
        }
    }

    /** Removes the file and its texture; false when the file could not be deleted. */
    public static boolean delete(String name) {
        // The cached texture is dropped even when the file delete then fails.
        ResourceLocation loc = textures.remove(name);
        if (loc != null) Minecraft.getInstance().getTextureManager().release(loc);
        try {
            // A refused name makes file() throw IllegalArgumentException. It is caught below and
            // gives false.
            Files.delete(file(name));
            return true;
        } catch (IOException | RuntimeException e) {
            ModernTerminalMod.LOGGER.warn("[CAMERA] could not delete photo {}: {}", name, e.toString());
            return false;
        }
    }

    private static Path file(String name) {
        Path dir = dir().normalize();
        // An absolute name replaces dir, and normalize folds "..". The parent check also refuses
        // names with subfolders and the empty name, which resolves to dir itself.
        Path f = dir.resolve(name).normalize();
        // Only names inside the photo folder; "../x" is refused.
        if (!dir.equals(f.getParent())) throw new IllegalArgumentException("not a photo name: " + name);
        return f;
    }

    /** Time part, then the same-second counter as a number, so "_10" sorts after "_9". */
    private static String sortKey(String name) {
        // Drop ".png", so "base_10.png" becomes "base_10".
        String stem = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        if (stem.length() < TIME_LEN) return stem;
        int n = 1;
        // A counter is read only when "_" directly follows the time part and something comes after
        // it. A plain time name counts as 1.
        if (stem.length() > TIME_LEN + 1 && stem.charAt(TIME_LEN) == '_') {
            try { n = Integer.parseInt(stem.substring(TIME_LEN + 1)); } catch (NumberFormatException ignored) { /* plain name */ }
        }
        // Zero-padded to 6 digits so the counters compare as strings. "base_10" gives base +
        // "000010", which sorts above base + "000009".
        return stem.substring(0, TIME_LEN) + String.format("%06d", n);
    }
}
