// Stand-in for LDLib2's label: a text, or a data source read each time the text is asked for.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.sync.bindings.impl.SupplierDataSource;
import net.minecraft.network.chat.Component;

public class Label extends TextElement<Label> {
    private SupplierDataSource<Component> source;

    public Label bindDataSource(SupplierDataSource<Component> source) {
        this.source = source;
        return this;
    }

    @Override
    public Component getText() { return source != null ? source.get() : text; }
}
