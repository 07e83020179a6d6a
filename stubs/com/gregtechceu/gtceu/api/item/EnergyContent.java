// Stand-in for GTM's battery charge data component value (gtceu:energy_content).
package com.gregtechceu.gtceu.api.item;

public record EnergyContent(long maxCharge, long charge, boolean infinite, boolean dischargeMode) {
}
