// Stand-in for NeoForge's main class: the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** Not final: the host builds a fresh game bus at each load of the mod. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
