// Stand-in for GTM's minimap waypoint service: waypoints kept by key.
package com.gregtechceu.gtceu.integration.map;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class WaypointManager {
    public record Waypoint(String id, String name, int color, ResourceKey<Level> dim, int x, int y, int z) {}

    private static final Map<String, Waypoint> WAYPOINTS = new LinkedHashMap<>();

    private WaypointManager() {}

    public static boolean isActive() { return true; }

    /** Adds the waypoint (true) or removes the one with that key (false). */
    public static Boolean toggleWaypoint(String id, String name, int color, ResourceKey<Level> dim, int x, int y, int z) {
        if (WAYPOINTS.remove(id) != null) return false;
        WAYPOINTS.put(id, new Waypoint(id, name, color, dim, x, y, z));
        return true;
    }

    /** Stand-in accessor for tests. */
    public static Map<String, Waypoint> waypoints() { return Collections.unmodifiableMap(WAYPOINTS); }
}
