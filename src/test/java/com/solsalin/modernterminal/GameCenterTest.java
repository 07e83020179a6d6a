/*
 * Plays the terminal's game app by tapping keys and reads its state only from drawn frames. The
 * status text has the form "STATE  Score: n", the player is a white 7 by 7 square, and effects are
 * separate coloured fills. The square's x position shows movement at 12 pixels per cell. A trail
 * fill marks play, and a burst fill marks a death. The second test checks that direction keys
 * pressed before play leave both the state and the position unchanged.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.GameHost;

/** The game app, played with keys and checked in the drawn frames. */
class GameCenterTest {
    /**
     * TRAIL is the player's white at half alpha.
     */
    private static final int PLAYER = 0xFFFFFFFF, TRAIL = 0x80FFFFFF, DIED_BURST = 0xFFFF6040;

    /** Opens the terminal, the game app, and clicks the game to focus it. */
    private static GameHost openGame() {
        GameHost host = GameHost.start();
        host.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        host.useItem();
        host.tick();
        host.click("Game");
        host.tick();
        return host;
    }

    private static void assertDrawn(GuiGraphics g, String text) {
        assertTrue(g.texts.stream().anyMatch(t -> t.text().equals(text)), "\"" + text + "\" not drawn in " + g.texts);
    }

    private static boolean filled(GuiGraphics g, int color) {
        return g.fills.stream().anyMatch(f -> f.color() == color);
    }

    /** The player's square: the white 7x7 fill. */
    private static GuiGraphics.Fill player(GuiGraphics g) {
        // Both the colour and an exact 7 by 7 size are required, so other white fills never match.
        return g.fills.stream().filter(f -> f.color() == PLAYER && f.x2() - f.x1() == 7 && f.y2() - f.y1() == 7)
                .findFirst().orElseThrow(() -> new AssertionError("player not drawn: " + g.fills));
    }

    private static void tap(GameHost host, int... keys) {
        for (int k : keys) host.tapKey(k);
    }

    @Test
    void startPlayDieRetryAndWin() {
        GameHost host = openGame();
        GuiGraphics g = host.drawScreen();
        assertDrawn(g, "START  Score: 0");
        GuiGraphics.Fill start = player(g);
        // Clicking START focuses the game; the second test shows that this alone does not begin
        // play.
        host.click(host.find("START"));

        // Z is the action that starts play. RIGHT then moves one cell, which adds 12 to x1 and
        // makes the score 1.
        tap(host, GLFW_KEY_Z, GLFW_KEY_RIGHT);
        g = host.drawScreen();
        assertDrawn(g, "PLAYING  Score: 1");
        assertEquals(start.x1() + 12, player(g).x1(), "RIGHT moves the player one cell");
        assertTrue(filled(g, TRAIL), "the trail spark shows while playing");

        // The second step ends the round, and DIED keeps the score of 2.
        tap(host, GLFW_KEY_RIGHT); // onto a red cell
        g = host.drawScreen();
        assertDrawn(g, "DIED  Score: 2");
        assertTrue(filled(g, DIED_BURST), "the died burst shows");
        assertFalse(filled(g, TRAIL), "a RUNNING_GAME spark is not for DIED");

        tap(host, GLFW_KEY_X); // the other action button plays again
        g = host.drawScreen();
        assertDrawn(g, "PLAYING  Score: 0");
        assertEquals(start, player(g), "a new round starts at the start cell");

        // From the start cell the winning path is two ups, seven rights and two downs, which is
        // eleven moves and gives "Score: 11" at WON.
        tap(host, GLFW_KEY_UP, GLFW_KEY_UP);
        for (int i = 0; i < 7; i++) tap(host, GLFW_KEY_RIGHT);
        tap(host, GLFW_KEY_DOWN, GLFW_KEY_DOWN);
        assertDrawn(host.drawScreen(), "WON  Score: 11");
    }

    @Test
    void directionAtStartDoesNotStartPlay() {
        GameHost host = openGame();
        host.click(host.find("START"));
        GuiGraphics.Fill start = player(host.drawScreen());
        // Direction keys are ignored in START, unlike the Z that started play above.
        tap(host, GLFW_KEY_RIGHT, GLFW_KEY_UP);
        GuiGraphics g = host.drawScreen();
        assertDrawn(g, "START  Score: 0");
        assertEquals(start, player(g), "the player does not move before play starts");
    }
}
