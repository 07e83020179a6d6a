// Stand-in for Minecraft's player: profile, inventory, messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();

    public Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }
    public Inventory getInventory() { return inventory; }
    public GameProfile getGameProfile() { return gameProfile; }

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    // One process holds both sides, so a message for either player lands in the client's chat.
    public void displayClientMessage(Component message, boolean overlay) {
        // The overlay flag is ignored: every message goes to chat, whereas Minecraft shows overlay
        // messages above the hotbar.
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.gui.getChat().addMessage(message);
    }
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
}
