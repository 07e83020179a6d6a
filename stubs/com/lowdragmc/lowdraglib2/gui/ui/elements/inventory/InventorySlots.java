// Stand-in for LDLib2's player inventory grid: a placeholder element (the host moves items directly).
package com.lowdragmc.lowdraglib2.gui.ui.elements.inventory;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

public class InventorySlots extends UIElement {}
