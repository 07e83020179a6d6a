package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.item.EnergyContent;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.device.TerminalDeviceHandler;
import com.solsalin.modernterminal.network.TerminalPayloads;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.GameHost;

class DeviceEnergyTest {
    private static final int AVAILABLE = 0xFF6EE0A0, UNAVAILABLE = 0xFF808088;

    @Test
    void batteryAndProspectorAreShownKeptAcrossReopenAndRestartAndDrained() {
        GameHost host = GameHost.start();
        open(host, stack("gtceu:lv_battery"), stack("gtceu:prospector.lv")); // inventory slots 1, 2
        host.moveToSlot(1, 0);
        host.moveToSlot(2, 1);
        host.tick();
        assertShown(host, "Device", "Battery: 100000 / 100000 EU  |  Prospector: radius 2 chunks");
        assertShown(host, "Home", "Energy: 100000 / 100000 EU (100%)");
        assertShown(host, "Energy", "LV Battery");
        assertNotNull(host.find("100000 / 100000 EU (100%)"), host.screenText());
        assertBar(host, 100000);
        assertEquals(AVAILABLE, oreRowColour(host));

        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(host.screen());
        host.useItem();
        host.tick();
        assertShown(host, "Device", "Battery: 100000 / 100000 EU  |  Prospector: radius 2 chunks");
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        host = host.restart();
        host.useItem();
        host.tick();
        assertShown(host, "Device", "Battery: 100000 / 100000 EU  |  Prospector: radius 2 chunks");

        TerminalPayloads.sendProspectDrain(); // as the ore app's client sends it each second
        assertEquals(99400, serverCharge(host));
        host.tick();
        assertNotNull(host.find("Battery: 99400 / 100000 EU"), host.screenText());
        host.click("Energy"); // the tab reopened with the terminal
        assertBar(host, 99400);

        host.moveToSlot(2, 1); // the prospector back to the inventory
        host.click("×");
        host.tick();
        assertShown(host, "Energy", "600 EU/s"); // a fresh energy tab
        assertEquals(UNAVAILABLE, oreRowColour(host));
    }

    @Test
    void stickInBatterySlotReadsAsNoBattery() {
        GameHost host = GameHost.start();
        open(host, new ItemStack(Items.STICK));
        host.moveToSlot(1, 0);
        host.tick();
        assertShown(host, "Device", "No battery  |  No prospector");
        assertShown(host, "Home", "No battery installed");
    }

    @Test
    void drainStopsAtZeroRadiusByTierAndGtmTerminalCountsOnlyInExtensionSlots() {
        GameHost host = GameHost.start();
        assertEquals(2, BatteryHelper.prospectRadius(stack("gtceu:prospector.lv")));
        assertEquals(3, BatteryHelper.prospectRadius(stack("gtceu:prospector.hv")));
        assertEquals(5, BatteryHelper.prospectRadius(stack("gtceu:prospector.luv")));

        ItemStack low = stack("gtceu:lv_battery");
        low.set(GTCEu.ENERGY_CONTENT, new EnergyContent(100000, 500, false, false));
        open(host, low, stack("gtceu:prospector.lv"), stack("gtceu:terminal"));
        host.moveToSlot(1, 0);
        host.moveToSlot(2, 1);
        TerminalPayloads.sendProspectDrain();
        assertEquals(0, serverCharge(host));
        host.tick();
        assertShown(host, "Energy", "600 EU/s"); // a prospector but no charge
        assertEquals(UNAVAILABLE, oreRowColour(host));

        for (int slot = 0; slot < 5; slot++) {
            host.moveToSlot(3, slot);
            host.tick();
            assertEquals(slot >= 2, TerminalDeviceHandler.client().hasGtmTerminal(), "slot " + slot);
            host.moveToSlot(3, slot);
        }
    }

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

    private static long serverCharge(GameHost host) {
        ItemStack terminal = host.serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        return BatteryHelper.getCharge(TerminalDeviceHandler.readSlotFrom(terminal, 0, null));
    }

    private static Integer oreRowColour(GameHost host) {
        return ((Label) host.find("600 EU/s")).getText().getStyle().getColor();
    }

    /** The bar: a frame, and in it a green fill as wide as the charge's share of the frame. */
    private static void assertBar(GameHost host, long charge) {
        GuiGraphics g = host.drawScreen();
        GuiGraphics.Fill frame = g.fills.stream().filter(f -> f.color() == 0xFF1A1A1F).findFirst().orElseThrow();
        int width = (int) ((frame.x2() - frame.x1()) * charge / 100000);
        assertTrue(width > 0 && g.fills.stream().anyMatch(f -> f.color() == AVAILABLE && f.x1() == frame.x1()
                && f.y1() == frame.y1() && f.x2() == frame.x1() + width && f.y2() == frame.y2()), g.fills.toString());
    }
}
