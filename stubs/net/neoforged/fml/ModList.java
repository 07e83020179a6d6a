// Stand-in for FML's mod list: which mod ids are loaded.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private volatile Set<String> ids = Set.of();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return ids.contains(modId); }

    /** Stand-in: the host sets the loaded ids at each load. */
    public static void setLoaded(Collection<String> modIds) { INSTANCE.ids = Set.copyOf(modIds); }
}
