// Stand-in for LDLib2's vertical text alignment.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum Vertical { CENTER }
