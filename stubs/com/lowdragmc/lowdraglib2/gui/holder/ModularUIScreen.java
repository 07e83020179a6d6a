// Stand-in for LDLib2's UI screen: shows the client UI and keeps its item slots in step with the server's.
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ModularUIScreen extends Screen {
    public final ModularUI ui, serverUI;
    private final List<ItemSlot> clientSlots = new ArrayList<>(), serverSlots = new ArrayList<>();

    public ModularUIScreen(ModularUI ui, ModularUI serverUI) {
        super(Component.literal(""));
        this.ui = ui;
        this.serverUI = serverUI;
        // Bound slots pair up in tree order, as a container menu's slots do.
        boundSlots(ui.getRoot(), clientSlots);
        boundSlots(serverUI.getRoot(), serverSlots);
    }

    private static void boundSlots(UIElement e, List<ItemSlot> out) {
        if (e instanceof ItemSlot s && s.getHandler() != null) out.add(s);
        for (UIElement c : e.getChildren()) boundSlots(c, out);
    }

    /** Copies each server slot to its client slot where they differ. */
    public void syncSlots() {
        for (int i = 0; i < Math.min(clientSlots.size(), serverSlots.size()); i++) {
            ItemSlot c = clientSlots.get(i);
            ItemStack s = serverSlots.get(i).getItem();
            if (!ItemStack.matches(c.getItem(), s)) c.getHandler().setStackInSlot(c.getSlotIndex(), s.copy());
        }
    }

    @Override
    public void removed() {
        clientSlots.clear();
        serverSlots.clear();
    }
}
