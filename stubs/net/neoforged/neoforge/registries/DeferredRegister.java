// Stand-in for NeoForge's deferred register: entries named up front, registered when the mod bus posts RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final Registry<T> registry;
    protected final String namespace;
    protected final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, Registry<T> registry, String namespace) {
        this.registryKey = registryKey;
        this.registry = registry;
        this.namespace = namespace;
    }

    public static Items createItems(String modid) { return new Items(modid); }

    /**
     * Calling this twice adds two listeners here; NeoForge refuses registering to a second bus.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            if (!event.getRegistryKey().equals(registryKey)) return;
            entries.forEach((id, supplier) -> Registry.register(registry, id, supplier.get()));
        });
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) { super(Registries.ITEM, BuiltInRegistries.ITEM, namespace); }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
            // A repeated name silently replaces the entry here; NeoForge's DeferredRegister throws
            // on a duplicate registration.
            entries.put(id, supplier);
            return new DeferredItem<>(id);
        }
    }
}
