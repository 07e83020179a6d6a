/*
 * Mod entry point. The constructor gets the mod event bus from the loader. It registers the
 * terminal item and the payload registration, starts the prospect scan manager and, on the client
 * only, adds a setup listener. That listener fills TerminalUI's static hooks with client code for
 * opening apps, setting them up, drawing the wallpaper and reading the screen size, then queues
 * the reload of the saved wallpaper.
 */
package com.solsalin.modernterminal;

import com.solsalin.modernterminal.client.WallpaperManager;
import com.solsalin.modernterminal.client.gui.TerminalGui;
import com.solsalin.modernterminal.item.TerminalItem;
import com.solsalin.modernterminal.network.TerminalPayloads;
import com.solsalin.modernterminal.prospect.ProspectScanManager;
import com.solsalin.modernterminal.ui.TerminalUI;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 模组入口：注册终端物品与网络包，启动探矿扫描；客户端装上 TerminalUI 的各个钩子。 */
@Mod(ModernTerminalMod.MODID)
public final class ModernTerminalMod {

    public static final String MODID = "modern_terminal";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Holds at most one per stack; the item exists only once ITEMS is registered on the mod bus in
     * the constructor.
     */
    public static final DeferredItem<TerminalItem> TERMINAL =
            ITEMS.register("terminal", () -> new TerminalItem(new Item.Properties().stacksTo(1)));

    public ModernTerminalMod(IEventBus modBus, ModContainer container) {
        ITEMS.register(modBus);
        modBus.addListener(TerminalPayloads::register);
        ProspectScanManager.init();
        // Only a client distribution adds the setup listener, since its hooks reach the client
        // window and screens.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(ModernTerminalMod::onClientSetup);
        }
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        TerminalUI.appOpener = TerminalGui::onAppIconClick;
        TerminalUI.clientSetup = TerminalGui::setupApps;
        TerminalUI.wallpaperRenderer = WallpaperManager::render;
        // Read on each call, so the size follows window resizes and GUI scale changes.
        TerminalUI.guiScreenSize = () -> {
            var w = Minecraft.getInstance().getWindow();
            return new float[]{w.getGuiScaledWidth(), w.getGuiScaledHeight()};
        };
        // 上次保存的壁纸在客户端启动时重新套用
        event.enqueueWork(WallpaperManager::loadSaved);
    }
}
