// Stand-in for Minecraft's resource manager (nothing is loaded from it).
package net.minecraft.server.packs.resources;

public interface ResourceManager {}
