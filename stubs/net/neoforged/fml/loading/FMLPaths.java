// Stand-in for FML's paths: the config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    public Path get() { return path; }

    /** Stand-in: the host points the paths at its game directory. */
    public static void setup(Path gameDir) {
        CONFIGDIR.path = gameDir.resolve("config");
    }
}
