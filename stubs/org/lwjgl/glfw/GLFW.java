// Stand-in for LWJGL's GLFW: the key state the game reads, which the host sets.
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0, GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_KEY_SPACE = 32, GLFW_KEY_MINUS = 45, GLFW_KEY_EQUAL = 61, GLFW_KEY_X = 88, GLFW_KEY_Z = 90,
            GLFW_KEY_ESCAPE = 256,
            GLFW_KEY_RIGHT = 262, GLFW_KEY_LEFT = 263, GLFW_KEY_DOWN = 264, GLFW_KEY_UP = 265,
            GLFW_KEY_KP_SUBTRACT = 333, GLFW_KEY_LEFT_SHIFT = 340, GLFW_KEY_LEFT_CONTROL = 341,
            GLFW_KEY_LEFT_ALT = 342, GLFW_KEY_RIGHT_SHIFT = 344, GLFW_KEY_RIGHT_CONTROL = 345,
            GLFW_KEY_RIGHT_ALT = 346;

    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    private GLFW() {}

    /**
     * The window argument is ignored; real GLFW reads that window's key state, which the host sets
     * here instead.
     */
    public static int glfwGetKey(long window, int key) { return DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE; }

    /** Stand-in: the host presses and releases keys. */
    public static void setKey(int key, boolean down) {
        if (down) DOWN.add(key);
        else DOWN.remove(key);
    }
}
