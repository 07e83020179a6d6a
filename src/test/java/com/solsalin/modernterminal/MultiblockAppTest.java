/*
 * Tests the terminal's multiblock app. It lists GregTech multiblocks by tier, shows the materials
 * a chosen structure needs, takes submitted items from the player's inventory, and builds the
 * structure from a world preview that can be moved and turned. The tests count inventory items,
 * and they compare the preview's drawn blocks with the catalog shape placed through
 * MultiblockBuilder.worldPos. Order annotations make the error cases run before the full build.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.solsalin.modernterminal.multiblock.GtmMultiblockCatalog;
import com.solsalin.modernterminal.multiblock.MultiblockBuilder;
import com.solsalin.modernterminal.multiblock.MultiblockScanner;
import com.solsalin.modernterminal.multiblock.MultiblockShapeData;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.*;
import standin.host.GameHost;

/** The app remembers its last choice for the session, so the "nothing chosen" case runs first. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MultiblockAppTest {
    static Item gt(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse("gtceu:" + id)); }

    static Block block(String id) { return BuiltInRegistries.BLOCK.get(ResourceLocation.parse("gtceu:" + id)); }

    /**
     * Adds up the counts of every inventory slot that holds the gtceu item, so stacks split across
     * slots are counted together.
     */
    static int count(GameHost h, String id) {
        Inventory inv = h.serverPlayer.getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).getItem() == gt(id)) n += inv.getItem(i).getCount();
        return n;
    }

    static GameHost openApp() {
        GameHost h = GameHost.start();
        h.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        h.useItem();
        h.tick();
        // The home screen reports the catalog size, and two multiblocks are expected: the EBF and
        // the coke oven.
        assertNotNull(h.find("GregTech: 2 multiblocks"), h.screenText());
        h.click("Multiblocks");
        return h;
    }

    /** Where each block of the EBF without hatches stands by the catalog's shape, facing north. */
    static Map<BlockPos, BlockState> ebf(BlockPos origin) {
        MultiblockShapeData s = GtmMultiblockCatalog.getAll().get("gtceu:electric_blast_furnace");
        Map<BlockPos, BlockState> out = new HashMap<>();
        s.localBlocks.forEach((l, st) -> {
            // worldPos maps a shape-local offset to a world position for the given origin and
            // facing.
            if (!s.hatchLocals.contains(l)) out.put(MultiblockBuilder.worldPos(origin, l, Direction.NORTH), st);
        });
        return out;
    }

    @Test @Order(2)
    void chooseSubmitPreviewMoveTurnAndBuild() throws Exception {
        GameHost h = openApp();
        h.click("LV (1)");
        h.click("Electric Blast Furnace");
        assertNotNull(h.find("Size: 3 x 3 x 3"), h.screenText());
        assertEquals(3, h.findAll("Electric Blast Furnace").size(), "list entry, header name, controller row");
        // Before "No hatches", the list includes the bus and energy hatch rows. Once they are
        // dropped, the total is 15 casings + 8 coils + 1 controller = 24.
        for (String row : new String[]{"×0/15", "Heat Proof Machine Casing", "×0/8", "LV Input Bus", "LV Energy Hatch"})
            assertNotNull(h.find(row), row);
        h.click("No hatches");
        assertNull(h.find("LV Input Bus"));
        assertNull(h.find("LV Energy Hatch"));
        // Of the 18 casings only 15 are taken, which leaves 3. The two hatches are not taken
        // because "No hatches" removed them from the list.
        h.give(new ItemStack(gt("heatproof_machine_casing"), 18));
        h.give(new ItemStack(gt("cupronickel_coil_block"), 8));
        for (String id : new String[]{"lv_input_bus", "lv_energy_input_hatch", "electric_blast_furnace"}) h.give(new ItemStack(gt(id)));
        h.click("Submit");
        h.click("Submit all");
        assertNotNull(h.find("Submitted: 24 / 24 ✓"), h.screenText());
        assertEquals(3, count(h, "heatproof_machine_casing"));
        assertEquals(0, count(h, "cupronickel_coil_block") + count(h, "electric_blast_furnace"));
        assertEquals(2, count(h, "lv_input_bus") + count(h, "lv_energy_input_hatch"));

        h.click("Build");
        h.tick();
        assertNull(h.screen());
        // The preview is anchored one block above the player's feet.
        BlockPos origin = h.clientPlayer.blockPosition().above();
        Map<BlockPos, BlockState> drawn = new HashMap<>();
        h.drawWorld().forEach(r -> drawn.put(BlockPos.containing(r.x(), r.y(), r.z()), r.state()));
        assertEquals(ebf(origin), drawn);
        assertTrue(h.drawHud().texts.stream().anyMatch(t -> t.text().startsWith("Build preview: Electric Blast Furnace")));

        // UP moves the preview one block north, and EQUAL then MINUS raise and lower it, so it
        // ends one block north. LEFT_CONTROL turns it before the redraw, and LEFT_ALT then builds
        // it, so every previewed state must appear in the level at the same spot.
        h.tapKey(GLFW_KEY_UP);
        Thread.sleep(160);
        h.tapKey(GLFW_KEY_EQUAL); // up one, and the main keyboard's minus down again
        Thread.sleep(160);
        h.tapKey(GLFW_KEY_MINUS);
        Thread.sleep(160);
        h.tapKey(GLFW_KEY_LEFT_CONTROL);
        drawn.clear();
        h.drawWorld().forEach(r -> drawn.put(BlockPos.containing(r.x(), r.y(), r.z()), r.state()));
        h.tapKey(GLFW_KEY_LEFT_ALT);
        drawn.forEach((p, st) -> assertSame(st, h.serverLevel.getBlockState(p), "built as previewed at " + p.toShortString()));
        // Moved one block north of 8,65,8 and turned WEST: shape x runs north, shape z east.
        BlockPos controller = new BlockPos(8, 65, 7), bus = new BlockPos(10, 65, 8), energy = new BlockPos(10, 65, 6);
        // The controller was at 8,65,8 and is one block north after the move.
        BlockState placed = h.serverLevel.getBlockState(controller);
        assertSame(block("electric_blast_furnace"), placed.getBlock());
        assertEquals(Direction.WEST, ((MetaMachineBlock.FrontState) placed).front);
        assertSame(block("cupronickel_coil_block"), h.serverLevel.getBlockState(new BlockPos(8, 66, 8)).getBlock());
        // The bus position stays empty because hatches were skipped.
        assertTrue(h.serverLevel.getBlockState(bus).isAir(), "no hatches");
        assertTrue(h.drawWorld().isEmpty());
        h.setBlock(bus, block("lv_input_bus").defaultBlockState());
        h.setBlock(energy, block("lv_energy_input_hatch").defaultBlockState());
        // Placing the two hatches by hand completes the structure, and a scan confirms that it
        // forms facing WEST.
        assertTrue(MultiblockScanner.scan(h.serverPlayer, controller).formed(), "formed facing WEST");
        ItemStack terminal = h.serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        // Building removes the MbSubmit record of submitted items from the terminal's custom data.
        assertFalse(terminal.get(DataComponents.CUSTOM_DATA).copyTag().contains("MbSubmit"));
    }

    @Test @Order(1)
    void mistakesResetAndCancels() {
        GameHost h = openApp();
        // Submit with no multiblock chosen only reports that nothing is selected.
        h.click("Submit");
        assertNotNull(h.find("No multiblock selected"), h.screenText());

        h.click("ULV (1)");
        h.click("Coke Oven");
        // 10 of the 26 items needed: all 10 bricks are taken, and Build is then refused until
        // everything is in.
        h.give(new ItemStack(gt("coke_oven_bricks"), 10));
        h.click("Submit");
        h.click("Submit all");
        assertNotNull(h.find("Submitted: 10 / 26"), h.screenText());
        assertEquals(0, count(h, "coke_oven_bricks"));
        h.click("Build");
        h.tick();
        assertNotNull(h.find("Submit all materials before building"), h.screenText());
        // Reset hands back every submitted item and sets the progress to zero.
        h.click("Reset");
        assertEquals(10, count(h, "coke_oven_bricks"));
        assertNotNull(h.find("Submitted: 0 / 26"), h.screenText());

        // Esc cancels the preview and reopens the terminal; a right click cancels it with a chat line.
        h.give(new ItemStack(gt("coke_oven_bricks"), 15));
        h.give(new ItemStack(gt("coke_oven")));
        h.click("Submit all");
        h.click("Build");
        h.tick();
        assertFalse(h.drawWorld().isEmpty());
        h.tapKey(GLFW_KEY_ESCAPE);
        h.tick();
        assertInstanceOf(ModularUIScreen.class, h.screen());
        assertTrue(h.drawWorld().isEmpty());
        h.click("Multiblocks");
        h.click("Build");
        h.tick();
        assertFalse(h.drawWorld().isEmpty());
        // The right click returns true because it is cancelled, and the preview ends with the chat
        // line.
        assertTrue(h.mouseButton(1));
        assertTrue(h.chat().contains("✗ 已取消建造预览"), h.chat().toString());
        assertTrue(h.drawWorld().isEmpty());
        assertEquals(0, count(h, "coke_oven_bricks"), "the materials stay submitted");
    }
}
