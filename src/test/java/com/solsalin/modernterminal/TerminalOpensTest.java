/*
 * Checks the terminal's home screen and tabs: a host opens a held terminal whose custom data the
 * test chooses, then clicks icons and tab headers and reads the screen text. Opened app tabs are
 * saved in the item's custom data under OpenTabs, so closing and reusing the item restores them,
 * while a closed tab drops out and unrelated keys stay.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;
import com.solsalin.modernterminal.item.TerminalItem;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.GameHost;

class TerminalOpensTest {
    /**
     * Twelve names, each of which must appear as a home-page icon label.
     */
    static final List<String> APPS = List.of("Multiblocks", "Ore Prospector", "Device", "Energy", "Machines",
            "Camera", "Multiblock Camera", "Album", "Game", "Settings", "User", "Browser");

    /** The mod loads through the host; the player holds a terminal (with that custom data) and right-clicks it. */
    static GameHost openTerminal(CompoundTag data) {
        GameHost host = GameHost.start();
        ItemStack terminal = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("modern_terminal:terminal")));
        // Confirms that the registry id resolves to the mod's own item class.
        assertInstanceOf(TerminalItem.class, terminal.getItem());
        terminal.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        host.hold(terminal);
        host.useItem();
        host.tick();
        return host;
    }

    /** The header of the open app tab with that title, or null. */
    static Tab tab(GameHost host, String title) {
        // An icon label and a tab header can share a title, so only a Tab whose text equals it
        // exactly counts.
        return (Tab) host.findAll(title).stream()
                .filter(e -> e instanceof Tab && e.text().equals(title)).findFirst().orElse(null);
    }

    /** The label of an app icon on the home page. */
    static UIElement icon(GameHost host, String name) {
        // orElseThrow makes a missing icon fail the test by exception, before any assertNotNull
        // sees it.
        return host.findAll(name).stream()
                .filter(e -> !(e instanceof Tab) && e.text().equals(name)).findFirst().orElseThrow();
    }

    static void reopen(GameHost host) {
        host.tapKey(GLFW.GLFW_KEY_ESCAPE); // closes the screen
        assertNull(host.screen());
        host.useItem();
        host.tick();
    }

    @Test
    void terminalOpensAndKeepsItsAppTabs() {
        GameHost host = openTerminal(new CompoundTag());
        assertInstanceOf(ModularUIScreen.class, host.screen());
        for (String app : APPS) assertNotNull(icon(host, app), app);
        // The Home and Device tabs are there from the first opening, before any icon is clicked.
        assertNotNull(tab(host, "Home"));
        assertNotNull(tab(host, "Device"));

        host.click(icon(host, "User"));
        assertNotNull(tab(host, "User"));
        assertNotNull(host.find("Player: Player"), host.screenText());
        // Icons live on the home page, so Home is selected before the next icon click.
        host.click(tab(host, "Home"));
        host.click(icon(host, "Machines"));
        assertNotNull(tab(host, "Machines"));
        assertNotNull(host.find("Coming soon."), host.screenText());

        // After closing and reopening, both app tabs and their contents come back.
        reopen(host);
        assertNotNull(tab(host, "User"), host.screenText());
        assertNotNull(tab(host, "Machines"), host.screenText());
        host.click(tab(host, "User"));
        assertNotNull(host.find("Player: Player"), host.screenText());
        host.click(tab(host, "Machines"));
        assertNotNull(host.find("Coming soon."), host.screenText());
    }

    @Test
    void rightClickOnAnAppIconOpensNothing() {
        GameHost host = openTerminal(new CompoundTag());
        UIElement user = icon(host, "User");
        // Presses the right button 5 pixels inside the label.
        host.click(user, user.getPositionX() + 5, user.getPositionY() + 5, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.tick();
        assertNull(tab(host, "User"));
        // No "×" anywhere means that no closable tab was opened.
        assertNull(host.find("×"));
    }

    @Test
    void closedTabIsNotRestoredAndOtherDataIsKept() {
        CompoundTag own = new CompoundTag();
        // An unrelated key that saving the tabs must keep.
        own.putInt("Keep", 7);
        GameHost host = openTerminal(own);
        host.click(icon(host, "User"));
        host.click(tab(host, "Home"));
        host.click(icon(host, "Machines"));
        host.click(tab(host, "User").getChildren().get(0)); // its "×"
        host.tick();
        assertNull(tab(host, "User"));

        reopen(host);
        assertNull(tab(host, "User"));
        assertNotNull(tab(host, "Machines"));
        CompoundTag saved = host.serverPlayer.getItemInHand(InteractionHand.MAIN_HAND)
                .get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals(7, saved.getInt("Keep"));
        ListTag tabs = saved.getList("OpenTabs", Tag.TAG_STRING);
        assertEquals(1, tabs.size());
        // Tabs are stored by id ("machine"), not by title, and neither Home nor Device is stored.
        assertEquals("machine", tabs.getString(0));
    }
}
