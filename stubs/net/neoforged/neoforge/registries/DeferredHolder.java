// Stand-in for NeoForge's deferred holder: an id whose registry entry is looked up when asked for.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Registry<R> registry;
    private final ResourceLocation id;

    protected DeferredHolder(Registry<R> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    /**
     * Looks the id up on each call with no bound check; NeoForge's holder throws when unbound.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T get() { return (T) registry.get(id); }
}
