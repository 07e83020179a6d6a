// Stand-in for GTM's relative direction: a pattern axis turned into a world direction by the front facing.
package com.gregtechceu.gtceu.api.multiblock.util;

import net.minecraft.core.Direction;

public enum RelativeDirection {
    UP, LEFT, BACK;

    public Direction getActualFacing(Direction facing) {
        return switch (this) {
            case UP -> Direction.UP;
            case LEFT -> facing.getClockWise();
            case BACK -> facing.getOpposite();
        };
    }
}
