/*
 * Makes right-click open the LDLib2 held-item menu for the hand holding the item, and hands LDLib2
 * the screen through createUI, which defers entirely to TerminalUI.
 */
package com.solsalin.modernterminal.item;

import com.lowdragmc.lowdraglib2.gui.factory.HeldItemUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.solsalin.modernterminal.ui.TerminalUI;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** 手持终端：右键在服务端打开 LDLib2 的手持物品界面，两端各自由 TerminalUI 构建。 */
public class TerminalItem extends Item implements HeldItemUIMenuType.HeldItemUI {

    public TerminalItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server player opens the menu; on the client the call is skipped and only the
        // result below is returned.
        if (player instanceof ServerPlayer sp) {
            HeldItemUIMenuType.openUI(sp, hand);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server. The held stack is returned unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public ModularUI createUI(HeldItemUIMenuType.HeldItemUIHolder holder) {
        return TerminalUI.create(holder);
    }
}
