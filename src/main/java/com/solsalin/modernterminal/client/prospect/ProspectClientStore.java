package com.solsalin.modernterminal.client.prospect;

import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.device.TerminalDeviceHandler;
import com.solsalin.modernterminal.network.TerminalPayloads;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side prospection cache and scan-progress tracking. A running scan drains the terminal battery
 *  and stops with an error once the battery is empty. */
public final class ProspectClientStore {
	public static final class Resource {
		public int count;
		/** Representative block for this resource. */
		public String reprBlock;

		Resource(String reprBlock) { this.reprBlock = reprBlock; }
	}

	public static final String SELECTED_ALL = "[all]";

	private static int scanId = 0;
	private static int radius = 3;
	private static int centerX, centerZ;
	private static int received, total;
	private static boolean scanning = false;
	private static boolean noResponse = false;
	private static long lastRequestMs = 0L;
	private static long lastAutoRequestMs = 0L;
	private static int lastPlayerChunkX = Integer.MIN_VALUE;
	private static int lastPlayerChunkZ = Integer.MIN_VALUE;

	private static final Map<Long, List<TerminalPayloads.OreColumn>> chunks = new HashMap<>();
	private static final LinkedHashMap<String, Resource> resources = new LinkedHashMap<>();
	private static String selected = SELECTED_ALL;
	private static String hoverText = null;

	/** Error message that stopped the scan, e.g. from the server or an empty battery. */
	private static String externalError = null;

	private ProspectClientStore() {}
	private static int drainCounter = 0;
	private static long lastDrainGameTime = Long.MIN_VALUE;
	/**
	 * While scanning, a drain packet goes out once per 20 client ticks: the count moves on only when
	 * the level's game time has, since tick() runs once per drawn frame. A missing, empty or
	 * uncharged battery stops the scan and sets an error.
	 */
	private static void drainTick(boolean scanning) {
		if (!scanning) { drainCounter = 0; return; }
		ItemStack bat = TerminalDeviceHandler.clientBattery();
		if (bat == null || bat.isEmpty() || BatteryHelper.getCharge(bat) <= 0) {
			ProspectClientStore.scanning = false;
			externalError = I18n.get("gui.modern_terminal.app.ore.no_energy");
			drainCounter = 0; return;
		}
		long gameTime = Minecraft.getInstance().level.getGameTime();
		if (gameTime == lastDrainGameTime) return;
		lastDrainGameTime = gameTime;
		if (++drainCounter >= 20) { drainCounter = 0; TerminalPayloads.sendProspectDrain(); }
	}

	public static int radius() { return radius; }
	/**
	 * The radius is clamped to 2..8. A radius of r covers a (2r-1)×(2r-1) grid of chunks, e.g. r=3
	 * gives 25 chunks.
	 */
	public static void setRadius(int r) { radius = Math.max(2, Math.min(8, r)); }
	public static String selected() { return selected; }
	public static void setSelected(String s) { selected = s == null ? SELECTED_ALL : s; }
	public static Map<String, Resource> resources() { return resources; }
	public static Map<Long, List<TerminalPayloads.OreColumn>> chunks() { return chunks; }
	public static boolean isScanning() { return scanning; }
	public static int received() { return received; }
	public static int total() { return total; }
	public static int centerX() { return centerX; }
	public static int centerZ() { return centerZ; }
	public static String hoverText() { return hoverText; }
	public static void setHoverText(String t) { hoverText = t; }

	/** Current scan error, if any. */
	public static String externalError() { return externalError; }
	public static void setExternalError(String s) { externalError = s; if (s != null) scanning = false; }
	public static void clearExternalError() { externalError = null; }

	/** Packs chunk coordinates into a single map key. */
	public static long chunkKey(int cx, int cz) {
		// Each coordinate is masked to 32 bits so negative cz doesn't sign-extend over cx. For
		// example, (1, -1) gives 0x00000001_FFFFFFFF.
		return ((long) cx & 0xffffffffL) << 32 | ((long) cz & 0xffffffffL);
	}

	public static void tick() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null) return;
		drainTick(scanning);
		// After a no-response timeout or an error, automatic requests stop until request() or
		// clearExternalError() resets them.
		if (noResponse) return;
		if (externalError != null) return;
		int pcx = mc.player.chunkPosition().x;
		int pcz = mc.player.chunkPosition().z;
		long now = System.currentTimeMillis();
		if (scanning) {
			// The scan times out only if no chunk arrived within 8 s. Once any chunk has arrived,
			// the scan waits indefinitely for the rest.
			if (received == 0 && now - lastRequestMs > 8000L) { noResponse = true; scanning = false; }
			return;
		}
		// An automatic scan, like Rescan, needs a prospector and charge, and takes the prospector's reach.
		int reach = BatteryHelper.prospectRadius(TerminalDeviceHandler.clientProspector());
		if (reach <= 0 || BatteryHelper.getCharge(TerminalDeviceHandler.clientBattery()) <= 0) return;
		boolean moved = pcx != lastPlayerChunkX || pcz != lastPlayerChunkZ;
		// An automatic rescan fires on entering a new chunk or when nothing has been received yet.
		// It is throttled to one every 1.5 s.
		if ((received == 0 || moved) && now - lastAutoRequestMs > 1500L) {
			lastPlayerChunkX = pcx;
			lastPlayerChunkZ = pcz;
			setRadius(reach);
			request();
		}
	}

	public static void request() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null) return;
		// Bumping scanId makes applyChunk drop late replies from earlier scans.
		scanId++;
		centerX = mc.player.chunkPosition().x;
		centerZ = mc.player.chunkPosition().z;
		chunks.clear();
		resources.clear();
		selected = SELECTED_ALL;
		hoverText = null;
		received = 0;
		int side = 2 * radius - 1;
		total = side * side;
		scanning = true;
		noResponse = false;
		lastRequestMs = System.currentTimeMillis();
		lastAutoRequestMs = lastRequestMs;
		lastPlayerChunkX = centerX;
		lastPlayerChunkZ = centerZ;
		PacketDistributor.sendToServer(new TerminalPayloads.ProspectRequestC2S(scanId, centerX, centerZ, radius));
	}

	public static void applyChunk(TerminalPayloads.ProspectChunkS2C p) {
		// A stopped scan (empty battery, error, no answer) takes no more chunks.
		if (p.scanId() != scanId || !scanning) return;
		chunks.put(chunkKey(p.chunkX(), p.chunkZ()), p.columns());
		for (TerminalPayloads.OreColumn col : p.columns()) {
			for (TerminalPayloads.OreHit hit : col.hits()) {
				Resource r = resources.computeIfAbsent(hit.key(), k -> new Resource(hit.reprBlock()));
				r.count += hit.count();
				// Any hit with a non-null block fills in a missing representative block left by an
				// earlier hit.
				if (r.reprBlock == null) r.reprBlock = hit.reprBlock();
			}
		}
		// Duplicate chunk replies still count here, so a duplicate can end the scan before every
		// chunk has arrived.
		received++;
		if (received >= total) scanning = false;
	}

	public static String statusLine() {
		if (noResponse) return I18n.get("gui.modern_terminal.app.ore.no_response");
		if (scanning) return String.format(I18n.get("gui.modern_terminal.app.ore.scanning"), received, total);
		if (received == 0) return I18n.get("gui.modern_terminal.app.ore.idle");
		return String.format(I18n.get("gui.modern_terminal.app.ore.done"), resources.size());
	}
}
