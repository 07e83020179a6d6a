// Stand-in for Minecraft's registry.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    T get(@Nullable ResourceLocation id);
    @Nullable ResourceLocation getKey(T value);

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    /** Hosts load the mod again in one JVM: an id that is already there returns the existing value. */
    @SuppressWarnings("unchecked") static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return (T) ((MappedRegistry<V>) registry).register(id, value);
    }
}
