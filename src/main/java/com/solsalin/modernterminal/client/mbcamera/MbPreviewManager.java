/*
 * Holds the client-side state of a multiblock placement preview and turns held keys into changes
 * to that state. enter() looks up the shape in the catalog and anchors it one block above the
 * player, facing the player's direction. Each client tick, onClientTick() polls the keyboard to
 * move, rotate or build. confirmBuild() sends the id, hatchless flag, origin and facing to the
 * server, then clears the state through exit(). Renderers read the state through the accessors,
 * and opening the pause screen cancels the preview.
 */
package com.solsalin.modernterminal.client.mbcamera;

import com.solsalin.modernterminal.multiblock.GtmMultiblockCatalog;
import com.solsalin.modernterminal.multiblock.MultiblockShapeData;
import com.solsalin.modernterminal.network.TerminalPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

public final class MbPreviewManager {
	public static boolean previewMode = false;

	private static String mbId;
	private static boolean hatchless;
	private static MultiblockShapeData shape;

	/**
	 * Used only when enter() runs with no player; otherwise the player's direction replaces it.
	 */
	private static Direction facing = Direction.SOUTH;

	private static BlockPos origin;

	/**
	 * Throttles held keys so that moving or rotating happens at most once per 150 ms; a
	 * lastMoveTimeMs of 0 lets the first press act at once.
	 */
	private static final long MOVE_INTERVAL_MS = 150L;
	private static long lastMoveTimeMs = 0L;
	/**
	 * A value of -1 means no build key is latched; enter(), exit() and any open screen reset it.
	 */
	private static int lastBuildKey = -1;

	private MbPreviewManager() {}

	public static void enter(String id, boolean hatchlessMode) {
		previewMode = true;
		mbId = id;
		hatchless = hatchlessMode;
		// This is null when the id is not in the catalog, and confirmBuild() then sends nothing.
		shape = GtmMultiblockCatalog.getAll().get(id);
		Minecraft mc = Minecraft.getInstance();
		facing = mc.player != null ? mc.player.getDirection() : Direction.SOUTH;
		origin = mc.player != null ? mc.player.blockPosition().offset(0, 1, 0) : BlockPos.ZERO;
		lastMoveTimeMs = 0L;
		lastBuildKey = -1;
		MbGhostRenderer.clear();
	}

	public static void exit() {
		previewMode = false;
		mbId = null;
		hatchless = false;
		shape = null;
		origin = null;
		lastBuildKey = -1;
	}

	public static void onClientTick() {
		if (!previewMode) return;
		Minecraft mc = Minecraft.getInstance();
		// Losing the player or level ends the preview instead of leaving stale state.
		if (mc.player == null || mc.level == null) { exit(); return; }

		if (mc.screen != null) {
			// The keys are ignored while a screen is open, and the Alt latch is cleared.
			lastBuildKey = -1;
			return;
		}

		long window = mc.getWindow().getWindow();

		boolean shift = key(window, GLFW.GLFW_KEY_LEFT_SHIFT) || key(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
		int step = shift ? 5 : 1;

		Direction view = mc.player.getNearestViewDirection();
		// Looking straight up or down counts as north, so the arrow keys still map to horizontal
		// axes.
		if (view == Direction.UP || view == Direction.DOWN) view = Direction.NORTH;
		Direction left = view.getCounterClockWise();
		Direction right = view.getClockWise();

		int dx = 0;
		int dz = 0;
		int dy = 0;
		// Arrows are relative to the view: facing east, Up gives dx=+1 and Left (north) gives
		// dz=-1. Opposite keys cancel to zero.
		if (key(window, GLFW.GLFW_KEY_LEFT)) {
			dx += left.getStepX(); dz += left.getStepZ();
		}
		if (key(window, GLFW.GLFW_KEY_RIGHT)) {
			dx += right.getStepX(); dz += right.getStepZ();
		}
		if (key(window, GLFW.GLFW_KEY_UP)) {
			dx += view.getStepX(); dz += view.getStepZ();
		}
		if (key(window, GLFW.GLFW_KEY_DOWN)) {
			dx -= view.getStepX(); dz -= view.getStepZ();
		}
		if (key(window, GLFW.GLFW_KEY_EQUAL)) dy += 1;
		if (key(window, GLFW.GLFW_KEY_MINUS) || key(window, GLFW.GLFW_KEY_KP_SUBTRACT)) dy -= 1;

		long now = System.currentTimeMillis();
		boolean canMove = (now - lastMoveTimeMs) >= MOVE_INTERVAL_MS;
		// Movement takes priority over rotation, so Ctrl turns counter-clockwise only on ticks
		// with no move key. Both share the 150 ms throttle.
		if (canMove && (dx != 0 || dz != 0 || dy != 0)) {
			origin = origin.offset(dx * step, dy * step, dz * step);
			lastMoveTimeMs = now;
		} else if (canMove && (key(window, GLFW.GLFW_KEY_LEFT_CONTROL) || key(window, GLFW.GLFW_KEY_RIGHT_CONTROL))) {
			rotate(false);
			lastMoveTimeMs = now;
		}

		// Alt builds once per press; lastBuildKey tracks the held key.
		boolean altDown = key(window, GLFW.GLFW_KEY_LEFT_ALT) || key(window, GLFW.GLFW_KEY_RIGHT_ALT);
		// Either Alt key latches the LEFT_ALT code, so both codes are checked to recognise a held
		// key.
		if (altDown && lastBuildKey != GLFW.GLFW_KEY_LEFT_ALT && lastBuildKey != GLFW.GLFW_KEY_RIGHT_ALT) {
			lastBuildKey = GLFW.GLFW_KEY_LEFT_ALT;
			confirmBuild();
			// exit() has already cleared the state, so the tick stops here.
			return;
		} else if (!altDown) {
			lastBuildKey = -1;
		}
	}

	private static boolean key(long window, int keyCode) {
		return GLFW.glfwGetKey(window, keyCode) == GLFW.GLFW_PRESS;
	}

	public static void rotate(boolean clockwise) {
		facing = clockwise ? facing.getClockWise() : facing.getCounterClockWise();
	}

	public static void confirmBuild() {
		if (!previewMode || origin == null || shape == null) return;
		TerminalPayloads.sendMbBuild(mbId, hatchless, origin, facing);
		exit();
	}

	public static void onScreenOpening(ScreenEvent.Opening event) {
		if (!previewMode) return;
		// Only the pause screen is intercepted; other screens open normally and just suspend
		// input.
		if (event.getNewScreen() instanceof PauseScreen) {
			event.setCanceled(true);
			exit();
			// tell() queues the send on the client thread instead of running it inside the event
			// handler.
			Minecraft.getInstance().tell(TerminalPayloads::sendReopenTerminal);
		}
	}

	public static MultiblockShapeData shape() { return shape; }

	public static BlockPos origin() { return origin; }

	public static Direction facing() { return facing; }

	public static boolean hatchless() { return hatchless; }

	public static String mbId() { return mbId; }

	public static void drawHud(GuiGraphics gui) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.options.hideGui) return;

		String title = Component.translatable("gui.modern_terminal.mbpreview.title",
			shape != null ? displayOf(shape) : mbId).getString()
			+ "  (" + Component.translatable("gui.modern_terminal.mbpreview.dir." + facing.getName()).getString() + ")";
		String hint = Component.translatable("gui.modern_terminal.mbpreview.hint").getString();
		String[] lines = new String[]{ title, hint };

		int lineH = 12;
		int pad = 4;
		// With two lines the box is 12*2 + 4*2 + 1 = 33 px tall; the extra pixel is the blue top
		// stripe.
		int boxH = lineH * lines.length + pad * 2 + 1;
		int boxY = 6;
		int maxW = 0;
		for (String ln : lines) maxW = Math.max(maxW, mc.font.width(ln));
		int boxW = maxW + pad * 2;
		int boxX = (gui.guiWidth() - boxW) / 2;

		gui.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xC0000000);
		gui.fill(boxX, boxY, boxX + boxW, boxY + 1, 0xFF55AAFF);

		int ty = boxY + pad + 1;
		for (String ln : lines) {
			int w = mc.font.width(ln);
			gui.drawString(mc.font, ln, boxX + (boxW - w) / 2, ty, 0xFFFFFF, false);
			ty += lineH;
		}
	}

	private static String displayOf(MultiblockShapeData d) {
		String translated = I18n.get(d.langKey);
		// I18n.get returns the key itself when no translation exists, so the fallback is the id
		// without its namespace: "ns:name" becomes "name".
		if (!translated.equals(d.langKey)) return translated;
		return d.id.contains(":") ? d.id.substring(d.id.indexOf(':') + 1) : d.id;
	}
}
