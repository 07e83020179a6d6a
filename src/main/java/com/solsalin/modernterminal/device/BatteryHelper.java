package com.solsalin.modernterminal.device;

import com.solsalin.modernterminal.ModernTerminalMod;
import com.solsalin.modernterminal.gtm.GtmProbe;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** Battery charge (GTM's energy component, by reflection) and prospector radius of device items. */
public final class BatteryHelper {

    private BatteryHelper() {}

    public static long getCharge(ItemStack stack) {
        long[] e = energy(stack);
        // 0 for an empty stack or one with no readable energy; e[0] is the charge and e[1] the
        // maximum.
        return e == null ? 0L : e[0];
    }

    public static long maxCharge(ItemStack stack) {
        long[] e = energy(stack);
        return e == null ? 0L : e[1];
    }

    /** Chunk radius of GTM's prospectors; anything else 0. */
    public static int prospectRadius(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        // Matched on the full registry id string; the result is a radius in chunks.
        return switch (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()) {
            case "gtceu:prospector.lv" -> 2;
            case "gtceu:prospector.hv" -> 3;
            case "gtceu:prospector.luv" -> 5;
            default -> 0;
        };
    }

    /**
     * Server: takes up to amount EU from the battery in slot 0 of the given terminal (never below
     * 0) and writes the battery back into that slot. False when there is no battery to drain.
     */
    public static boolean drain(ItemStack terminal, long amount) {
        ItemStack battery = TerminalDeviceHandler.readSlotFrom(terminal, 0, null);
        long[] e = energy(battery);
        if (e == null) return false;
        // Clamped at 0, so asking for 600 EU from a battery holding 400 writes 0 and still counts
        // as a successful drain.
        if (!GtmProbe.writeEnergyContent(battery, Math.max(0L, e[0] - amount))) {
            ModernTerminalMod.LOGGER.warn("[DEVICE] drain of {} EU failed on {}", amount, battery);
            return false;
        }
        // The battery is written back into slot 0; without this the new charge never reaches the
        // terminal's container component.
        TerminalDeviceHandler.writeSlotTo(terminal, 0, battery);
        return true;
    }

    private static long[] energy(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : GtmProbe.readEnergyContent(stack);
    }
}
