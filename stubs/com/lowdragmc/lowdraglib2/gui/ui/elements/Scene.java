// Stand-in for LDLib2's 3D scene: accepts its level and the rendered core positions (nothing is drawn).
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import java.util.Collection;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Scene extends UIElement {
    protected boolean showHoverBlockTips;

    public Scene createScene(Level level) { return this; }

    public Scene setRenderFacing(boolean renderFacing) { return this; } // nothing is rendered

    public Scene setRenderedCore(Collection<BlockPos> core) { return this; }
}
