// Stand-in for GTM's multiblock controller interface.
package com.gregtechceu.gtceu.api.machine.feature.multiblock;

public interface IMultiController {
    boolean isFormed();
}
