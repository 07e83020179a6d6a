// Stand-in for Minecraft's registry access.
package net.minecraft.core;

public class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();
    private RegistryAccess() {}
}
