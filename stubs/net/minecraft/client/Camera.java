// Stand-in for Minecraft's camera: first person, at the client player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * Always the eyes here, unlike Minecraft's camera, which keeps the position set each frame and
     * is away from the eyes in third person.
     */
    public Vec3 getPosition() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? Vec3.ZERO : mc.player.getEyePosition();
    }
}
