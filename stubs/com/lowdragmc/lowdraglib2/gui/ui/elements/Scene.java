// Stand-in for LDLib2's 3D scene: keeps its level and the rendered core positions (not drawn).
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Scene extends UIElement {
    protected boolean showHoverBlockTips;
    private Level level;
    private List<BlockPos> core = List.of();

    public Scene createScene(Level level) {
        this.level = level;
        return this;
    }

    public Scene setRenderFacing(boolean renderFacing) { return this; } // nothing is rendered

    public Scene setRenderedCore(Collection<BlockPos> core) {
        this.core = List.copyOf(core);
        return this;
    }

    public Collection<BlockPos> getRenderedCore() { return core; }
    public Level getLevel() { return level; }
}
