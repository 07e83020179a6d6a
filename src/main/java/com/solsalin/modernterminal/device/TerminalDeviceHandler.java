package com.solsalin.modernterminal.device;

import com.solsalin.modernterminal.ModernTerminalMod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * The five device slots (0 battery, 1 prospector, 2-4 extensions), kept on the terminal item in
 * vanilla's container component: each read goes to the component and each write goes back, so the
 * stack is the only copy and the items survive closing the screen and a restart.
 */
public final class TerminalDeviceHandler implements IItemHandlerModifiable {

    /**
     * Fixed slot count: read pads to this size, reads outside 0..4 give EMPTY, and setStackInSlot
     * ignores writes outside it.
     */
    private static final int SLOTS = 5;

    @Nullable private static TerminalDeviceHandler clientHandler;
    /** Server: the handler of each player's open terminal. */
    private static final Map<UUID, TerminalDeviceHandler> SERVER = new ConcurrentHashMap<>();

    private final ItemStack stack;
    @Nullable private final Player player;
    @Nullable private final InteractionHand hand;

    /** registryAccess is not needed: the component holds the stacks themselves. */
    public TerminalDeviceHandler(ItemStack stack, boolean client, RegistryAccess registryAccess,
                                 @Nullable Player player, @Nullable InteractionHand hand) {
        this.stack = stack;
        this.player = player;
        this.hand = hand;
    }

    public static void registerClient(@Nullable TerminalDeviceHandler h) { clientHandler = h; }

    @Nullable
    public static TerminalDeviceHandler client() { return clientHandler; }

    public static void registerServer(UUID player, TerminalDeviceHandler h) { SERVER.put(player, h); }

    @Nullable
    public static ItemStack clientBattery() { return clientHandler == null ? null : clientHandler.getStackInSlot(0); }

    @Nullable
    public static ItemStack clientProspector() { return clientHandler == null ? null : clientHandler.getStackInSlot(1); }

    /** One slot of a terminal that has no handler (e.g. the one in hand); EMPTY when absent. */
    public static ItemStack readSlotFrom(ItemStack terminal, int slot, @Nullable RegistryAccess registryAccess) {
        // The range check comes first, so a bad slot number gives EMPTY and never an index error.
        return slot < 0 || slot >= SLOTS ? ItemStack.EMPTY : read(terminal).get(slot);
    }

    /**
     * Callers keep slot within 0..4. The item is copied so later changes to the caller's stack do
     * not reach the stored one, and the whole component is set again because the container
     * contents cannot be changed in place.
     */
    static void writeSlotTo(ItemStack terminal, int slot, ItemStack item) {
        NonNullList<ItemStack> items = read(terminal);
        items.set(slot, item.copy());
        terminal.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }

    private static NonNullList<ItemStack> read(ItemStack terminal) {
        // Padded with EMPTY to SLOTS entries, so get(slot) stays in range when the component is
        // absent or holds fewer stacks.
        NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        ItemContainerContents c = terminal.get(DataComponents.CONTAINER);
        if (c != null) c.copyInto(items);
        return items;
    }

    /** Server: the live stack in the hand, in case the holder's stack is another instance. */
    private ItemStack terminal() {
        // Falls back to the stack given at construction when there is no player or hand, or when
        // that hand no longer holds a terminal.
        if (player != null && hand != null) {
            ItemStack inHand = player.getItemInHand(hand);
            if (inHand.getItem() == ModernTerminalMod.TERMINAL.get()) return inHand;
        }
        return stack;
    }

    /** GTM's terminal in an extension slot (the multiblock camera needs it). */
    public boolean hasGtmTerminal() {
        // Starts at 2 because slots 0 and 1 are the battery and the prospector.
        for (int i = 2; i < SLOTS; i++) {
            ItemStack s = getStackInSlot(i);
            if (!s.isEmpty() && "gtceu:terminal".equals(BuiltInRegistries.ITEM.getKey(s.getItem()).toString())) return true;
        }
        return false;
    }

    @Override
    public int getSlots() { return SLOTS; }

    @Override
    public ItemStack getStackInSlot(int slot) { return readSlotFrom(terminal(), slot, null); }

    @Override
    public void setStackInSlot(int slot, ItemStack item) {
        if (slot >= 0 && slot < SLOTS) writeSlotTo(terminal(), slot, item);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack item, boolean simulate) {
        ItemStack existing = getStackInSlot(slot);
        if (item.isEmpty() || !isItemValid(slot, item)) return item;
        // Only the same item with the same components can go into an occupied slot.
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, item)) return item;
        // Room is capped by both the slot limit and the item's stack size. Inserting 5 into an
        // empty slot gives n = 1 and hands back 4; into a full slot it gives n = 0 and the item
        // comes back unchanged.
        int n = Math.min(Math.min(getSlotLimit(slot), item.getMaxStackSize()) - existing.getCount(), item.getCount());
        if (n <= 0) return item;
        if (!simulate) setStackInSlot(slot, item.copyWithCount(existing.getCount() + n));
        return n == item.getCount() ? ItemStack.EMPTY : item.copyWithCount(item.getCount() - n);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = getStackInSlot(slot);
        // A zero or negative amount, or an empty slot, gives EMPTY and changes nothing; taking the
        // whole count clears the slot.
        int n = Math.min(amount, existing.getCount());
        if (n <= 0) return ItemStack.EMPTY;
        if (!simulate) setStackInSlot(slot, n == existing.getCount() ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - n));
        return existing.copyWithCount(n);
    }

    @Override
    public int getSlotLimit(int slot) { return 1; }

    /** Any item; a wrong item in slot 0 or 1 just reads as none. */
    @Override
    public boolean isItemValid(int slot, ItemStack item) { return true; }
}
