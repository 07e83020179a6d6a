// Stand-in for GTM's mod entry: registers the items, blocks, energy component, materials and machines the terminal reads.
package com.gregtechceu.gtceu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.gregtechceu.gtceu.api.GTCEuAPI;
import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.item.EnergyContent;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachineBlockEntity;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.material.ChemicalHelper;
import com.gregtechceu.gtceu.api.material.Material;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers, once, a battery item carrying an energy component and prospector and terminal items
 * that are plain items with no use behaviour, unlike GTM's. It also registers iron as a material
 * tied to its two ore blocks and items, and four machine blocks sharing one block entity type, two
 * of which are multiblock controllers with fixed shapes.
 */
public final class GTCEu {
    public static final String MOD_ID = "gtceu";
    public static DataComponentType<EnergyContent> ENERGY_CONTENT;
    public static BlockEntityType<MetaMachineBlockEntity> MACHINE_BE;

    private GTCEu() {}

    public static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(MOD_ID, path); }

    public static synchronized void init() {
        if (ENERGY_CONTENT != null) return;
        ENERGY_CONTENT = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id("energy_content"),
                DataComponentType.<EnergyContent>builder().build());
        item("lv_battery", new Item(new Item.Properties().stacksTo(1)
                .component(ENERGY_CONTENT, new EnergyContent(100000, 100000, false, false))));
        for (String p : new String[]{"prospector.lv", "prospector.hv", "prospector.luv", "terminal"}) {
            item(p, new Item(new Item.Properties().stacksTo(1)));
        }

        Material iron = GTCEuAPI.materialManager.register(new Material(id("iron"), 0xC8C8C8));
        ChemicalHelper.register(iron, Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE, Items.IRON_ORE, Items.DEEPSLATE_IRON_ORE);

        Block bricks = block("coke_oven_bricks", new Block(props(MapColor.COLOR_BROWN)));
        Block casing = block("heatproof_machine_casing", new Block(props(MapColor.METAL)));
        Block coil = block("cupronickel_coil_block", new Block(props(MapColor.COLOR_RED)));
        List<Block> machines = new ArrayList<>();
        Block bus = machine(machines, new MachineDefinition(id("lv_input_bus"), 1));
        Block energy = machine(machines, new MachineDefinition(id("lv_energy_input_hatch"), 1));
        MultiblockMachineDefinition cokeOven = new MultiblockMachineDefinition(id("coke_oven"), 0);
        Block cokeCtrl = machine(machines, cokeOven);
        MultiblockMachineDefinition ebf = new MultiblockMachineDefinition(id("electric_blast_furnace"), 1);
        Block ebfCtrl = machine(machines, ebf);
        MACHINE_BE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("machine"),
                new BlockEntityType<>(MetaMachineBlockEntity::new, Set.copyOf(machines)));

        // Shapes are blocks[x][y][z]; the controller sits at x=1, y=0, z=0 (its front face, facing north).
        BlockInfo[][][] coke = new BlockInfo[3][3][3];
        // The furnace shape is 3x3x3 with one coil layer, unlike GTM's electric blast furnace,
        // which stands four blocks tall with two coil layers.
        BlockInfo[][][] furnace = new BlockInfo[3][3][3];
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 3; z++) {
                    boolean centre = x == 1 && z == 1;
                    coke[x][y][z] = info(centre && y == 1 ? Blocks.AIR : bricks);
                    furnace[x][y][z] = info(y == 1 ? (centre ? Blocks.AIR : coil) : casing);
                }
            }
        }
        coke[1][0][0] = info(cokeCtrl);
        furnace[1][0][0] = info(ebfCtrl);
        furnace[0][0][2] = info(bus);
        furnace[2][0][2] = info(energy);
        cokeOven.setShape(coke, bricks);
        ebf.setShape(furnace, casing);
    }

    private static BlockBehaviour.Properties props(MapColor color) { return BlockBehaviour.Properties.of().mapColor(color); }

    private static BlockInfo info(Block block) { return new BlockInfo(block.defaultBlockState()); }

    private static void item(String path, Item item) { Registry.register(BuiltInRegistries.ITEM, id(path), item); }

    private static Block block(String path, Block block) {
        Registry.register(BuiltInRegistries.BLOCK, id(path), block);
        item(path, new BlockItem(block, new Item.Properties()));
        return block;
    }

    private static Block machine(List<Block> blocks, MachineDefinition def) {
        GTRegistries.MACHINES.register(def);
        Block block = block(def.getId().getPath(), new MetaMachineBlock(props(MapColor.METAL), def));
        blocks.add(block);
        return block;
    }
}
