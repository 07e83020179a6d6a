// Stand-in for Minecraft's mapped registry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    @Nullable private final Supplier<T> defaultValue;
    @Nullable private T fallback;

    /** defaultValue is fetched at the first lookup, which also lets the vanilla entries register themselves. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    synchronized T register(ResourceLocation id, T value) {
        T old = byId.get(id);
        // A repeated id returns the earlier value and drops the new one; the game's registry
        // throws IllegalStateException on a duplicate key.
        if (old != null) return old;
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }
    private void boot() { if (fallback == null && defaultValue != null) fallback = defaultValue.get(); }

    @Override public T get(@Nullable ResourceLocation id) {
        boot();
        T v = id == null ? null : byId.get(id);
        return v != null ? v : fallback;
    }
    @Override public ResourceLocation getKey(T value) { boot(); return byValue.get(value); }
}
