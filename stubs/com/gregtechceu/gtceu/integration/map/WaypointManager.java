// Stand-in for GTM's minimap waypoint service: waypoints kept by key.
package com.gregtechceu.gtceu.integration.map;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class WaypointManager {
    private static final Set<String> WAYPOINTS = new HashSet<>();

    private WaypointManager() {}

    public static boolean isActive() { return true; }

    /** Adds the waypoint (true) or removes the one with that key (false). */
    public static Boolean toggleWaypoint(String id, String name, int color, ResourceKey<Level> dim, int x, int y, int z) {
        if (WAYPOINTS.remove(id)) return false;
        WAYPOINTS.add(id);
        return true;
    }
}
