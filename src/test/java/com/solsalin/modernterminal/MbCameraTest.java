/*
 * Tests the terminal's multiblock camera, which needs a battery and a GregTech terminal in the
 * terminal's slots. With the camera on and no screen open, aiming at a controller puts the
 * structure's name and state on the HUD and renders ghost blocks where the catalog's shape is
 * still missing blocks. Once those blocks are placed, a rescan reports Formed and the ghosts
 * disappear. The tests also check battery drain, the chat refusal when no GregTech terminal is in
 * a slot, "Unknown structure" for a plain block, and that a restart leaves the mode.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.device.TerminalDeviceHandler;
import com.solsalin.modernterminal.multiblock.GtmMultiblockCatalog;
import com.solsalin.modernterminal.multiblock.MultiblockShapeData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import standin.host.GameHost;

class MbCameraTest {
    static final String HINT = "Multiblock camera: aim at a controller. Esc to leave";

    /**
     * Builds a single-item stack of the gtceu item with the given path.
     */
    static ItemStack gt(String id) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("gtceu:" + id))); }

    /** The terminal open in hand, with a battery (inventory slot 1) and GTM's terminal (slot 2) to move in. */
    static GameHost open() {
        GameHost h = GameHost.start();
        h.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        h.give(gt("lv_battery"));
        h.give(gt("terminal"));
        h.useItem();
        h.tick();
        h.moveToSlot(1, 0);
        return h;
    }

    static List<String> hud(GameHost h) { return h.drawHud().texts.stream().map(t -> t.text()).toList(); }

    @Test
    void ghostsShowTheMissingBlocksUntilFormedThenEscReopensTheTerminal() {
        GameHost h = open();
        // The GregTech terminal goes into terminal slot 3.
        h.moveToSlot(2, 3);
        BlockPos ctrl = new BlockPos(8, 64, 3);
        MultiblockShapeData ebf = GtmMultiblockCatalog.getAll().get("gtceu:electric_blast_furnace");
        Map<BlockPos, BlockState> left = new HashMap<>();
        // Places the whole EBF around ctrl except two blocks recorded in left. Each left-out block
        // must have a state the other lacks, and must not be the controller at ZERO, a hatch
        // position or air, so exactly two distinct ghosts are expected.
        ebf.localBlocks.forEach((l, st) -> {
            BlockPos p = ctrl.offset(l);
            if (left.size() < 2 && !left.containsValue(st) && !l.equals(BlockPos.ZERO) && !ebf.hatchLocals.contains(l) && !st.isAir()) left.put(p, st);
            else h.setBlock(p, st);
        });

        h.click("Multiblock Camera");
        h.tick();
        assertNull(h.screen());
        h.aim(ctrl);
        h.tick();
        List<String> hud = hud(h);
        assertTrue(hud.contains("Electric Blast Furnace") && hud.contains("Incomplete: 2 blocks missing"), hud.toString());
        Map<BlockPos, BlockState> ghosts = new HashMap<>();
        // Each rendered ghost is keyed by the block that contains its coordinates, so the map must
        // equal left exactly.
        h.drawWorld().forEach(r -> ghosts.put(BlockPos.containing(r.x(), r.y(), r.z()), r.state()));
        assertEquals(left, ghosts);

        left.forEach(h::setBlock);
        h.tick(20); // the controller is scanned again within 20 ticks
        hud = hud(h);
        assertTrue(hud.contains("Electric Blast Furnace") && hud.contains("Formed"), hud.toString());
        assertTrue(h.drawWorld().isEmpty());
        ItemStack terminal = h.serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        // A fresh LV battery reads 100000 here. The camera ran for 1 + 1 + 20 = 22 ticks, and the
        // message ties the 100 drained to one second.
        assertEquals(100000 - 100, BatteryHelper.getCharge(TerminalDeviceHandler.readSlotFrom(terminal, 0, null)),
                "22 ticks in the camera: one second drained");

        // Esc must drop the HUD hint and bring the terminal screen back.
        h.tapKey(GLFW_KEY_ESCAPE);
        h.tick();
        assertFalse(hud(h).contains(HINT));
        assertInstanceOf(ModularUIScreen.class, h.screen());
    }

    @Test
    void needsGtmTerminalShowsUnknownForPlainBlocksAndLogoutLeaves() {
        GameHost h = open();
        h.click("Multiblock Camera");
        h.tick();
        // With the GregTech terminal still in the inventory, the camera refuses with a chat line
        // and the terminal screen stays open.
        assertTrue(h.chat().contains("The multiblock camera needs a GregTech terminal in an extension slot"), h.chat().toString());
        assertInstanceOf(ModularUIScreen.class, h.screen());

        // Terminal slot 2 is accepted as well, so the camera starts this time.
        h.moveToSlot(2, 2);
        h.click("Multiblock Camera");
        h.tick();
        h.aim(new BlockPos(8, 63, 8)); // the stone floor
        h.tick();
        assertTrue(hud(h).contains("Unknown structure"), hud(h).toString());

        // The restart stands for a logout, and camera mode must not survive it.
        h = h.restart();
        assertFalse(hud(h).contains(HINT), hud(h).toString());
    }
}
