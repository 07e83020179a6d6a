// Stand-in for GTM's machine definition: id, tier, block, and the machine its block entity holds.
package com.gregtechceu.gtceu.api.machine;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class MachineDefinition {
    private final ResourceLocation id;
    private final int tier;
    private Block block;

    public MachineDefinition(ResourceLocation id, int tier) {
        this.id = id;
        this.tier = tier;
    }

    public ResourceLocation getId() { return id; }

    public int getTier() { return tier; }

    public Block getBlock() { return block; }

    public void setBlock(Block block) { this.block = block; }

    public MetaMachine createMetaMachine(IMachineBlockEntity holder) { return new MetaMachine(holder, this); }

    @Override
    public String toString() { return id.toString(); }
}
