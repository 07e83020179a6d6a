// Stand-in for Minecraft's hit result: what the crosshair points at.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        /**
         * No ENTITY type in this stub, unlike Minecraft's.
         */
        MISS, BLOCK
    }
}
