// Stand-in for Minecraft's data component map.
package net.minecraft.core.component;

import javax.annotation.Nullable;

public interface DataComponentMap {
    @Nullable <T> T get(DataComponentType<? extends T> type);
}
