// Stand-in for GTM's machine definition: id, tier, and the machine its block entity holds.
package com.gregtechceu.gtceu.api.machine;

import net.minecraft.resources.ResourceLocation;

public class MachineDefinition {
    private final ResourceLocation id;
    private final int tier;

    public MachineDefinition(ResourceLocation id, int tier) {
        this.id = id;
        this.tier = tier;
    }

    public ResourceLocation getId() { return id; }

    public int getTier() { return tier; }

    public MetaMachine createMetaMachine(IMachineBlockEntity holder) { return new MetaMachine(holder, this); }

    @Override
    public String toString() { return id.toString(); }
}
