package com.solsalin.modernterminal.multiblock;

import com.solsalin.modernterminal.ModernTerminalMod;
import com.solsalin.modernterminal.network.TerminalPayloads;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server side of the multiblock app: material submission and the build. Progress is kept in the
 * terminal's custom data beside OpenTabs: MbSubmit -> "<id>|full" / "<id>|hatchless" -> blockId -> count.
 */
public final class MultiblockBuilder {

    public static final String SUBMIT_KEY = "MbSubmit";
    /**
     * Action 0 matches none of these and only reports progress.
     */
    public static final int ACTION_ALL = 1, ACTION_ONE = 2, ACTION_RESET = 3;

    private MultiblockBuilder() {}

    /**
     * Shape-local to world: x along facing's clockwise side, y up, z away from facing
     * (identity for NORTH). The server's build and the client's preview both use it.
     */
    public static BlockPos worldPos(BlockPos origin, BlockPos local, Direction facing) {
        // For EAST, right is SOUTH and back is WEST, so local (1,0,2) lands at origin + (-2,0,1).
        // For NORTH, right is EAST and back is SOUTH, which gives the identity.
        Direction right = facing.getClockWise(), back = facing.getOpposite();
        return origin.offset(
                local.getX() * right.getStepX() + local.getZ() * back.getStepX(),
                local.getY(),
                local.getX() * right.getStepZ() + local.getZ() * back.getStepZ());
    }

    /** The turn from NORTH (the shape's own facing) to facing: block states turn with their positions. */
    public static Rotation rotation(Direction facing) {
        // Must agree with worldPos so that block facings turn with their positions; UP and DOWN
        // fall through to NONE.
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** Submit request: action 0 only reports, 1 all kinds, 2 one block id, 3 reset (items back). */
    public static TerminalPayloads.MbSubmitResultS2C submit(ServerPlayer player, ItemStack terminal,
                                                            String id, boolean hatchless, int action, String blockId) {
        MultiblockShapeData shape = GtmMultiblockCatalog.getAll().get(id);
        // An unknown id gets empty progress and "not done"; nothing is taken from the inventory.
        if (shape == null) return new TerminalPayloads.MbSubmitResultS2C(id, hatchless, Map.of(), false);
        Map<String, Integer> need = shape.materialCounts(!hatchless);
        CompoundTag progress = readProgress(terminal, id, hatchless);
        Inventory inv = player.getInventory();
        if (action == ACTION_ALL) {
            for (Map.Entry<String, Integer> e : need.entrySet()) take(inv, progress, e.getKey(), e.getValue());
        } else if (action == ACTION_ONE && need.containsKey(blockId)) {
            take(inv, progress, blockId, need.get(blockId));
        } else if (action == ACTION_RESET) {
            giveBack(inv, progress);
        }
        // Progress is written after every action, a report included; an empty progress removes its
        // entry.
        writeProgress(terminal, id, hatchless, progress);
        Map<String, Integer> submitted = new LinkedHashMap<>();
        // The reply lists every recorded id, including ids the current need map does not contain.
        for (String k : progress.getAllKeys()) submitted.put(k, progress.getInt(k));
        return new TerminalPayloads.MbSubmitResultS2C(id, hatchless, submitted, allDone(need, progress));
    }

    /** Once every material is in, places the shape (no hatches when hatchless), controller at origin, turned to facing. */
    public static void build(ServerPlayer player, ItemStack terminal, String id, boolean hatchless,
                             BlockPos origin, Direction facing) {
        MultiblockShapeData shape = GtmMultiblockCatalog.getAll().get(id);
        // Readiness is checked against the progress stored on the terminal, not against anything
        // the client sends.
        if (shape == null || !allDone(shape.materialCounts(!hatchless), readProgress(terminal, id, hatchless))) {
            ModernTerminalMod.LOGGER.warn("[MB-BUILD] {} not ready to build", id);
            return;
        }
        Level level = player.level();
        for (Map.Entry<BlockPos, BlockState> e : shape.localBlocks.entrySet()) {
            if (hatchless && shape.hatchLocals.contains(e.getKey())) continue;
            // Placed blocks replace whatever is already at each position; UPDATE_ALL notifies
            // neighbours and sends the change to clients.
            level.setBlock(worldPos(origin, e.getKey(), facing), e.getValue().rotate(rotation(facing)), Block.UPDATE_ALL);
        }
        // Progress is cleared only after placing, so one set of submitted materials pays for
        // exactly one build.
        writeProgress(terminal, id, hatchless, new CompoundTag());
    }

    private static boolean allDone(Map<String, Integer> need, CompoundTag progress) {
        // An empty need map never counts as done, so a shape with no materials cannot be built.
        if (need.isEmpty()) return false;
        for (Map.Entry<String, Integer> e : need.entrySet()) {
            if (progress.getInt(e.getKey()) < e.getValue()) return false;
        }
        return true;
    }

    /** Moves matching block items from the inventory into progress, never past the needed count. */
    private static void take(Inventory inv, CompoundTag progress, String blockId, int needed) {
        // Counts what is already submitted: with 10 needed and 4 in, at most 6 are taken.
        int want = needed - progress.getInt(blockId);
        Item item = itemOf(blockId);
        // Block ids without an item are never taken, so that count can never be reached by
        // submitting.
        if (want <= 0 || item == Items.AIR) return;
        int got = 0;
        for (int i = 0; i < inv.getContainerSize() && got < want; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty() || s.getItem() != item) continue;
            int n = Math.min(s.getCount(), want - got);
            // shrink edits the inventory's own stack, so the items leave the inventory here.
            s.shrink(n);
            got += n;
        }
        // Nothing is recorded when nothing was found, which keeps zero entries out of progress.
        if (got > 0) progress.putInt(blockId, progress.getInt(blockId) + got);
    }

    /** Returns submitted items; what does not fit (or has no item any more) stays submitted. */
    private static void giveBack(Inventory inv, CompoundTag progress) {
        // The keys are copied to an array first because the loop removes entries from the tag.
        for (String bid : progress.getAllKeys().toArray(new String[0])) {
            Item item = itemOf(bid);
            int left = progress.getInt(bid);
            while (left > 0 && item != Items.AIR) {
                // Given back in stacks no larger than the default maximum: 130 of a block that
                // stacks to 64 goes back as 64, 64 and 2.
                ItemStack s = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()));
                int offered = s.getCount();
                inv.add(s);
                // inv.add shrinks s by what it placed, so offered minus the remainder is the
                // amount actually given back.
                left -= offered - s.getCount();
                if (!s.isEmpty()) break;   // inventory full
            }
            // The entry is removed once everything is back; whatever is left over stays submitted.
            if (left > 0) progress.putInt(bid, left); else progress.remove(bid);
        }
    }

    private static Item itemOf(String blockId) {
        ResourceLocation rl = ResourceLocation.tryParse(blockId);
        // An unparseable id gives AIR directly; an unregistered one resolves to the default air
        // block, whose item is also AIR.
        return rl == null ? Items.AIR : BuiltInRegistries.BLOCK.get(rl).asItem();
    }

    private static String progressKey(String id, boolean hatchless) {
        return id + (hatchless ? "|hatchless" : "|full");
    }

    private static CompoundTag readProgress(ItemStack terminal, String id, boolean hatchless) {
        CustomData cd = terminal.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return new CompoundTag();
        // getCompound gives an empty tag for a missing key, so a new structure starts at zero; the
        // copy means edits reach the stack only through writeProgress.
        return cd.copyTag().getCompound(SUBMIT_KEY).getCompound(progressKey(id, hatchless));
    }

    /** Writes one progress entry back, keeping every other entry of the custom data. */
    private static void writeProgress(ItemStack terminal, String id, boolean hatchless, CompoundTag progress) {
        CustomData.update(DataComponents.CUSTOM_DATA, terminal, tag -> {
            CompoundTag all = tag.getCompound(SUBMIT_KEY);
            // An empty progress removes its key, and an empty MbSubmit is removed too, so no empty
            // compounds stay in the custom data.
            if (progress.isEmpty()) all.remove(progressKey(id, hatchless));
            else all.put(progressKey(id, hatchless), progress);
            if (all.isEmpty()) tag.remove(SUBMIT_KEY); else tag.put(SUBMIT_KEY, all);
        });
    }
}
