// Stand-in for Minecraft's Util: description ids and a platform that records opened addresses.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class Util {
    /** Stand-in: every address handed to openUri, in order. */
    public static final List<String> OPENED_URIS = new CopyOnWriteArrayList<>();

    public static String makeDescriptionId(String type, @Nullable ResourceLocation id) {
        return id == null ? type + ".unregistered" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public static OS getPlatform() {
        String n = System.getProperty("os.name", "").toLowerCase();
        return n.contains("win") ? OS.WINDOWS : n.contains("mac") ? OS.OSX : OS.LINUX;
    }

    public enum OS {
        LINUX, WINDOWS, OSX;
        /**
         * Only records the address, unlike Minecraft, which opens it with the system's handler.
         */
        public void openUri(String uri) { OPENED_URIS.add(uri); }
    }
}
