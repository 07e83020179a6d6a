// Stand-in for GTM's registries: the machine definitions in registration order.
package com.gregtechceu.gtceu.api.registry;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import net.minecraft.resources.ResourceLocation;

public final class GTRegistries {
    public static final Machines MACHINES = new Machines();

    private GTRegistries() {}

    public static final class Machines implements Iterable<MachineDefinition> {
        private final Map<ResourceLocation, MachineDefinition> map = new LinkedHashMap<>();

        public Map<ResourceLocation, MachineDefinition> registry() { return Collections.unmodifiableMap(map); }

        public <T extends MachineDefinition> T register(T def) {
            map.put(def.getId(), def);
            return def;
        }

        @Override
        public Iterator<MachineDefinition> iterator() { return registry().values().iterator(); }
    }
}
