// Stand-in for LDLib2's held-item UI factory: builds an item's UI on both sides and shows it.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class HeldItemUIMenuType {
    private HeldItemUIMenuType() {}

    public interface HeldItemUI {
        ModularUI createUI(HeldItemUIHolder holder);
    }

    public static class HeldItemUIHolder {
        public final Player player;
        public final InteractionHand hand;
        public final ItemStack itemStack;

        public HeldItemUIHolder(Player player, InteractionHand hand, ItemStack itemStack) {
            this.player = player;
            this.hand = hand;
            this.itemStack = itemStack;
        }
    }

    /** One process plays both sides: the client UI gets the client player and its own copy of the stack. */
    public static void openUI(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof HeldItemUI ui)) return;
        ModularUI serverUI = ui.createUI(new HeldItemUIHolder(player, hand, stack));
        Minecraft mc = Minecraft.getInstance();
        ModularUI clientUI = ui.createUI(new HeldItemUIHolder(mc.player, hand, stack.copy()));
        mc.setScreen(new ModularUIScreen(clientUI, serverUI));
    }
}
