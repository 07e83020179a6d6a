// Stand-in for LDLib2's dummy world: a client-side preview level with its own blocks.
package com.lowdragmc.lowdraglib2.utils.virtuallevel;

import net.minecraft.world.level.Level;

public class TrackedDummyWorld extends Level {
    public TrackedDummyWorld() { super(true); }
}
