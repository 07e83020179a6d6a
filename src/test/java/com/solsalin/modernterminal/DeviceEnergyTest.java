/*
 * Checks how the terminal reads a GregTech battery and prospector once they are moved from the
 * inventory into its device slots, and how the Device, Home and Energy tabs report them. The
 * charge is set through GTCEu's ENERGY_CONTENT component, and the Energy tab's bar is checked
 * among the drawn fills against that charge. The first test also reopens the terminal and restarts
 * the host to check that the slots are kept. The second test puts an item without charge in the
 * battery slot.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.item.EnergyContent;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.GameHost;

class DeviceEnergyTest {
    /**
     * Both values are ARGB. AVAILABLE is used both for the ore row's label and for the bar's fill,
     * and UNAVAILABLE is the row's colour when it cannot run.
     */
    private static final int AVAILABLE = 0xFF6EE0A0, UNAVAILABLE = 0xFF808088;

    @Test
    void batteryAndProspectorAreShownAndKeptAcrossReopenAndRestart() {
        GameHost host = GameHost.start();
        ItemStack battery = stack("gtceu:lv_battery");
        // The expected text "60000 / 100000 EU (60%)" shows that 100000 is the capacity and 60000
        // the charge.
        battery.set(GTCEu.ENERGY_CONTENT, new EnergyContent(100000, 60000, false, false));
        open(host, battery, stack("gtceu:prospector.lv")); // inventory slots 1, 2
        // Judging by the call-site comment, the first argument is the inventory slot and the
        // second the terminal slot: the battery goes to slot 0 and the prospector to slot 1.
        host.moveToSlot(1, 0);
        host.moveToSlot(2, 1);
        host.tick();
        assertShown(host, "Device", "Battery: 60000 / 100000 EU  |  Prospector: radius 2 chunks");
        assertShown(host, "Home", "Energy: 60000 / 100000 EU (60%)");
        assertShown(host, "Energy", "LV Battery");
        assertNotNull(host.find("60000 / 100000 EU (60%)"), host.screenText());
        assertBar(host, 60000);
        // With both a charge and a prospector, the ore row shows in the available colour.
        assertEquals(AVAILABLE, oreRowColour(host));

        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(host.screen());
        host.useItem();
        host.tick();
        assertShown(host, "Device", "Battery: 60000 / 100000 EU  |  Prospector: radius 2 chunks");
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // restart() returns a new host that keeps the player's state, so the terminal is used
        // again without a new one being held.
        host = host.restart();
        host.useItem();
        host.tick();
        assertShown(host, "Device", "Battery: 60000 / 100000 EU  |  Prospector: radius 2 chunks");
        host.click("Energy"); // the tab reopened with the terminal
        assertBar(host, 60000);

        host.moveToSlot(2, 1); // the prospector back to the inventory
        host.click("×");
        host.tick();
        assertShown(host, "Energy", "600 EU/s"); // a fresh energy tab
        // Without the prospector, the row falls back to the unavailable colour even though the
        // battery is still charged.
        assertEquals(UNAVAILABLE, oreRowColour(host));
    }

    @Test
    void itemWithoutChargeInBatterySlotReadsAsNoBatteryAndLeavesTheOreRowUnavailable() {
        GameHost host = GameHost.start();
        open(host, new ItemStack(Items.REDSTONE), stack("gtceu:prospector.lv"));
        host.moveToSlot(1, 0);
        host.moveToSlot(2, 1);
        host.tick();
        assertShown(host, "Device", "No battery  |  Prospector: radius 2 chunks");
        assertShown(host, "Home", "No battery installed");
        assertShown(host, "Energy", "600 EU/s"); // a prospector but no charge
        assertEquals(UNAVAILABLE, oreRowColour(host));
    }

    /**
     * Gives each stack in order, so the first one lands in inventory slot 1 as the call sites
     * expect, then uses the held terminal to open it.
     */
    private static void open(GameHost host, ItemStack... inventory) {
        host.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        for (ItemStack s : inventory) host.give(s);
        host.useItem();
        host.tick();
    }

    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    private static void assertShown(GameHost host, String tab, String text) {
        host.click(tab);
        host.tick();
        assertNotNull(host.find(text), host.screenText());
    }

    /**
     * Finds the ore row by its cost label "600 EU/s" and returns the colour of that label's style.
     */
    private static Integer oreRowColour(GameHost host) {
        return ((Label) host.find("600 EU/s")).getText().getStyle().getColor();
    }

    /** The bar: a frame, and in it a green fill as wide as the charge's share of the frame. */
    private static void assertBar(GameHost host, long charge) {
        // The frame is the fill with colour 0xFF1A1A1F, and the expected width is frame width ×
        // charge / 100000, truncated: a 100-wide frame at 60000 gives 60. width > 0 keeps an empty
        // bar from passing.
        GuiGraphics g = host.drawScreen();
        GuiGraphics.Fill frame = g.fills.stream().filter(f -> f.color() == 0xFF1A1A1F).findFirst().orElseThrow();
        int width = (int) ((frame.x2() - frame.x1()) * charge / 100000);
        assertTrue(width > 0 && g.fills.stream().anyMatch(f -> f.color() == AVAILABLE && f.x1() == frame.x1()
                && f.y1() == frame.y1() && f.x2() == frame.x1() + width && f.y2() == frame.y2()), g.fills.toString());
    }
}
