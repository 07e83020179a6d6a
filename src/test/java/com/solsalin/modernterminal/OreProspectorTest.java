/*
 * Runs the ore prospector app through a simulated game host: each test holds a terminal, installs
 * a charged battery and maybe a prospector, places ores, and ticks until the status line appears.
 * Results are checked on the status text, on the battery charge read from the server player's
 * terminal, on exact square fills and list rows in a recorded frame, and on chat.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.solsalin.modernterminal.client.gui.ProspectorListElement;
import com.solsalin.modernterminal.client.gui.ProspectorMapElement;
import com.solsalin.modernterminal.client.prospect.ProspectClientStore;
import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.device.TerminalDeviceHandler;
import com.solsalin.modernterminal.gtm.GtmProbe;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.host.GameHost;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OreProspectorTest {
    /**
     * These are ARGB fill colours: IRON is the iron material's colour with full alpha, and the
     * last test counts SCANNED fills against 81 chunks.
     */
    static final int IRON = 0xFFC8C8C8, COAL = 0xFF191919, SCANNED = 0xFF6E6E6E;

    /**
     * An unknown id gives air, the item registry's default, so a mistyped id yields an empty stack
     * rather than an exception.
     */
    static ItemStack gt(String id) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("gtceu:" + id))); }

    /** Terminal in hand with a battery of that charge and the prospector (if any) installed, ore app open. */
    static GameHost openOreApp(GameHost host, long charge, String prospector) {
        // The battery and the prospector are given after the held terminal; the two moves put the
        // battery in device slot 0, which charge() reads, and the prospector in slot 1.
        host.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        ItemStack battery = gt("lv_battery");
        GtmProbe.writeEnergyContent(battery, charge);
        host.give(battery);
        if (prospector != null) host.give(gt(prospector));
        host.useItem();
        host.moveToSlot(1, 0);
        host.moveToSlot(2, 1);
        host.click("Ore Prospector");
        host.tick();
        return host;
    }

    /**
     * Searches depth-first, each parent before its children and the root itself included, and
     * gives the first match or null when the tree has none.
     */
    static <T> T child(UIElement e, Class<T> c) {
        if (c.isInstance(e)) return c.cast(e);
        for (UIElement k : e.getChildren()) { T t = child(k, c); if (t != null) return t; }
        return null;
    }

    static long charge(GameHost host) {
        // Reads the server player's stack, so it sees drains made on the server.
        return BatteryHelper.getCharge(TerminalDeviceHandler.readSlotFrom(host.serverPlayer.getItemInHand(InteractionHand.MAIN_HAND), 0, null));
    }

    /**
     * Relies on Fill record equality: the square must be exactly s wide at x, y and in that
     * colour, so one pixel off counts as absent.
     */
    static boolean filled(GuiGraphics g, int x, int y, int s, int color) {
        return g.fills.contains(new GuiGraphics.Fill(x, y, x + s, y + s, color));
    }

    static GuiGraphics.Text text(GuiGraphics g, String t) {
        return g.texts.stream().filter(x -> x.text().equals(t)).findFirst().orElse(null);
    }

    /** The store is the client's and outlives a screen: the automatic scan is seen on a fresh client. */
    @Test
    @Order(1)
    void automaticScanNeedsAProspectorAndTakesItsReach() {
        GameHost host = GameHost.start();
        // Iron at block x 20 lies in chunk 1 and coal at x 40 lies in chunk 2, both counted from a
        // player in chunk 0, 0.
        host.setBlock(new BlockPos(20, 30, 6), Blocks.IRON_ORE.defaultBlockState());
        host.setBlock(new BlockPos(40, 30, 6), Blocks.COAL_ORE.defaultBlockState());
        openOreApp(host, 100000, null);
        host.tick(30);
        assertNotNull(host.find("Not scanned yet"), host.screenText());

        // Installing the prospector is enough to start the scan; the loop ends at "Scan done" or
        // after 100 ticks.
        host.give(gt("prospector.lv"));
        host.moveToSlot(1, 1);
        for (int i = 0; i < 100 && host.find("Scan done") == null; i++) host.tick();
        GuiGraphics g = host.drawScreen();
        assertNotNull(text(g, "Iron"), host.screenText());
        assertNull(text(g, "Coal Ore"), "two chunks away is out of the LV prospector's reach");
        // A client that asks for more than its prospector reaches is scanned within that reach.
        ProspectClientStore.setRadius(8);
        ProspectClientStore.request();
        host.tick(10);
        // Radius 8 would be 17 by 17 = 289 chunks, but only the 9 in LV reach arrive.
        assertEquals(9, ProspectClientStore.received(), "the LV prospector's 3x3 chunks");
    }

    @Test
    void rescanListsMergedOresOnMapAndTogglesWaypoint() {
        GameHost host = openOreApp(GameHost.start(), 100000, "prospector.luv");
        host.setBlock(new BlockPos(3, 20, 5), Blocks.IRON_ORE.defaultBlockState());
        // This block is at a different depth, but the map is drawn from above, so it lands at cell
        // (74, 76), which is checked below as x and z plus 64.
        host.setBlock(new BlockPos(10, -20, 12), Blocks.DEEPSLATE_IRON_ORE.defaultBlockState());
        host.setBlock(new BlockPos(20, 30, 6), Blocks.COAL_ORE.defaultBlockState());
        host.click("Rescan");
        // Measured after the click, so the next 20 ticks must drain exactly 600; drawing two
        // frames per tick shows the cost follows ticks, not frames.
        long before = charge(host);
        for (int i = 0; i < 20; i++) {
            host.tick();
            host.drawScreen(); // the game draws several frames a tick
            host.drawScreen();
        }
        assertEquals(before - 600, charge(host), "600 EU per 20 ticks");
        for (int i = 0; i < 200 && host.find("Scan done") == null; i++) host.tick();
        // Two kinds: both iron ores map to the iron material and merge, while coal, with no
        // material registered here, stands alone under its block name.
        assertNotNull(host.find("Scan done: 2 ore kinds"), host.screenText());

        UIElement root = ((ModularUIScreen) host.screen()).ui.getRoot();
        ProspectorMapElement map = child(root, ProspectorMapElement.class);
        ProspectorListElement list = child(root, ProspectorListElement.class);
        // Radius 5 (LuV): 9x9 chunks centred on chunk 0,0, so block x/z sits at cell x/z + 64.
        int cells = 9 * 16, w = (int) map.getSizeWidth(), h = (int) map.getSizeHeight();
        // The cell size is whole pixels clamped to 1..4. For a 300 by 200 map, 200 / 144 = 1, so s
        // = 1, ox = (300 - 144) / 2 = 78 and oy = 28, which puts the iron at 3, 5 at pixel (145,
        // 97).
        int s = Math.max(1, Math.min(4, Math.min(w, h) / cells));
        int ox = (w - cells * s) / 2, oy = (h - cells * s) / 2;
        int ix = ox + (3 + 64) * s, iy = oy + (5 + 64) * s, cx = ox + (20 + 64) * s, cy = oy + (6 + 64) * s;

        GuiGraphics g = host.drawScreen();
        assertNotNull(text(g, "Iron"));
        assertNotNull(text(g, "×2"), "iron and deepslate iron in one row");
        assertNotNull(text(g, "Coal Ore"));
        assertNull(text(g, "Iron Ore"));
        assertNull(text(g, "Deepslate Iron Ore"));
        assertTrue(filled(g, ix, iy, s, IRON));
        assertTrue(filled(g, ox + 74 * s, oy + 76 * s, s, IRON));
        assertTrue(filled(g, cx, cy, s, COAL));

        // The row is found by the y of its text in the last frame, so the list must not move
        // between that frame and the click.
        host.click(list, 5, text(g, "Coal Ore").y(), 0);
        g = host.drawScreen();
        assertFalse(filled(g, ix, iy, s, IRON));
        assertTrue(filled(g, cx, cy, s, COAL));

        // This is the centre of the iron cell; its tooltip still reports one iron block while iron
        // is hidden from the map.
        host.moveMouse(map, ix + s / 2f, iy + s / 2f);
        host.tick();
        assertNotNull(host.find("Iron ×1"), host.screenText());
        // Two left clicks on the same cell toggle the waypoint, which is named by material and by
        // block x, z.
        host.click(map, ix + s / 2f, iy + s / 2f, 0);
        host.click(map, ix + s / 2f, iy + s / 2f, 0);
        assertEquals(List.of("Waypoint added: Iron (3, 5)", "Waypoint removed: Iron (3, 5)"), host.chat());
    }

    @Test
    void rescanNeedsProspectorAndStopsWhenBatteryRunsEmpty() {
        GameHost host = openOreApp(GameHost.start(), 100000, null);
        host.click("Rescan");
        host.tick(30);
        assertNotNull(host.find("No prospector installed"), host.screenText());
        assertEquals(100000, charge(host));
        ProspectClientStore.request(); // a client that asks all the same
        host.tick(5);
        assertEquals(0, ProspectClientStore.received(), "the server scans for no terminal without a prospector");

        // 500 EU is less than one 600 EU drain.
        host = openOreApp(GameHost.start(), 500, "prospector.luv");
        host.click("Rescan");
        host.tick(60);
        assertNotNull(host.find("Not enough energy"), host.screenText());
        assertEquals(0, charge(host));
        // 81 chunks take 41 ticks; one drain, 20 ticks in, empties the battery and never below 0.
        assertTrue(host.drawScreen().fills.stream().filter(f -> f.color() == SCANNED).count() < 81, "the scan stopped");
    }
}
