// Stand-in for GTM's cell predicate: passes when any limited or common simple predicate does.
package com.gregtechceu.gtceu.api.multiblock;

import java.util.ArrayList;
import java.util.List;

import com.gregtechceu.gtceu.api.multiblock.predicates.SimplePredicate;

public class TraceabilityPredicate {
    public boolean isController;
    public List<SimplePredicate> common = new ArrayList<>();
    public List<SimplePredicate> limited = new ArrayList<>();

    public boolean test(MultiblockState state) {
        for (SimplePredicate p : limited) if (p.test(state)) return true;
        for (SimplePredicate p : common) if (p.test(state)) return true;
        return false;
    }
}
