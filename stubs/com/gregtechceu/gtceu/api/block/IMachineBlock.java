// Stand-in for GTM's machine block interface.
package com.gregtechceu.gtceu.api.block;

import com.gregtechceu.gtceu.api.machine.MachineDefinition;

public interface IMachineBlock {
    MachineDefinition getDefinition();
}
