// Stand-in for GTM's machine block entity interface.
package com.gregtechceu.gtceu.api.machine;

public interface IMachineBlockEntity {
    MetaMachine getMetaMachine();
}
