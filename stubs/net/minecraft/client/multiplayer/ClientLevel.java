// Stand-in for Minecraft's client level: sees the server level's blocks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level { public ClientLevel(Level shared) { super(true, shared); } }
