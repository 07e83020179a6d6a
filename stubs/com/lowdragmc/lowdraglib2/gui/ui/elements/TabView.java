// Stand-in for LDLib2's tab view: tab headers and their contents; only the selected content is shown.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TabView extends UIElement {
    private final Map<Tab, UIElement> tabs = new LinkedHashMap<>();
    private Tab selected;

    public TabView addTab(Tab tab, UIElement content) {
        tab.view = this;
        tabs.put(tab, content);
        addChild(tab);
        addChild(content);
        if (selected == null) selected = tab;
        return this;
    }

    public TabView removeTab(Tab tab) {
        UIElement content = tabs.remove(tab);
        if (content == null) return this;
        tab.view = null;
        removeChild(tab);
        removeChild(content);
        if (selected == tab) selected = tabs.isEmpty() ? null : tabs.keySet().iterator().next();
        return this;
    }

    public TabView selectTab(Tab tab) {
        if (tabs.containsKey(tab)) selected = tab;
        return this;
    }

    public Map<Tab, UIElement> getTabContents() { return Collections.unmodifiableMap(tabs); }

    @Override
    public List<UIElement> visibleChildren() {
        List<UIElement> out = new ArrayList<>();
        for (Tab t : tabs.keySet()) if (t.isDisplayed()) out.add(t);
        UIElement content = selected == null ? null : tabs.get(selected);
        if (content != null && content.isDisplayed()) out.add(content);
        return out;
    }
}
