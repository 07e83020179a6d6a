// Stand-in for LDLib2's horizontal text alignment.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum Horizontal { LEFT, CENTER, RIGHT }
