// Stand-in for Minecraft's entity: level, position, rotation, facing.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot;
    protected Entity(Level level) { this.level = level; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    // Nothing sets the pitch here, so the nearest view direction is the horizontal facing.
    public Direction getNearestViewDirection() { return getDirection(); }
    public double distanceToSqr(double px, double py, double pz) { return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz); }
    /**
     * Always false here; Minecraft returns true once the entity is removed.
     */
    public boolean isRemoved() { return false; }
    public UUID getUUID() { return uuid; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    /**
     * A fixed 1.62 for every entity, where Minecraft uses each entity's eye height.
     */
    public Vec3 getEyePosition() { return new Vec3(x, y + 1.62, z); }
}
