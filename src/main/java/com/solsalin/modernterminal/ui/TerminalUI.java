/*
 * Builds the held terminal's menu UI, which runs once on the logical client and once on the
 * server. Each side creates its own TerminalDeviceHandler for the held stack and registers it
 * where the rest of the code can find it. The window is then sized from the optional client
 * screen-size hook, and a TabView is filled with a home tab of app icons and a device tab with the
 * module slots and player inventory. Status labels are pulled from the client-registered handler
 * through supplier data sources. The static hooks wallpaperRenderer, appOpener, clientSetup and
 * guiScreenSize let client code plug in rendering, app launching and extra setup. Whichever hooks
 * are unset are skipped.
 */
package com.solsalin.modernterminal.ui;

import com.lowdragmc.lowdraglib2.gui.factory.HeldItemUIMenuType;
import com.lowdragmc.lowdraglib2.gui.sync.bindings.impl.SupplierDataSource;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TabView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.gui.ui.styletemplate.Sprites;
import com.solsalin.modernterminal.ModernTerminalMod;
import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.device.TerminalDeviceHandler;
import com.solsalin.modernterminal.gtm.GtmProbe;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.FlexWrap;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * 终端主菜单 UI（桌面式）：TabView（首页图标网格 + 外部设备页），图标格用容器元素的
 * {@code mouseDown} 监听打开应用。
 *
 * 窗口自适应：根据客户端 GUI 尺寸（{@link #guiScreenSize}）把宽高夹在固定上限与屏幕减边距之间；
 * 子元素按 flex 自动让位，图标格按剩余宽度决定列数（{@code minHeight:0} 防被内容撑出限制）。
 */
public final class TerminalUI {

    /** 应用定义：id 传给 appOpener 并拼出翻译键，图标用原版物品（无需贴图） */
    public record AppDef(String id, Supplier<ItemStack> icon) {
        /**
         * The id is appended as is, so "ore" becomes "gui.modern_terminal.app.ore".
         */
        public String nameKey() {
            return "gui.modern_terminal.app." + id;
        }
    }

    /** 首页应用列表（固定顺序） */
    public static final List<AppDef> APPS = List.of(
            new AppDef("multiblock", () -> new ItemStack(Blocks.BRICKS)),
            new AppDef("ore", () -> new ItemStack(Items.DEEPSLATE_IRON_ORE)),
            new AppDef("device", () -> new ItemStack(Items.REDSTONE)),
            new AppDef("energy", () -> new ItemStack(Items.GLOWSTONE_DUST)),
            new AppDef("machine", () -> new ItemStack(Blocks.FURNACE)),
            new AppDef("camera", () -> new ItemStack(Items.SPYGLASS)),
            new AppDef("mbcamera", () -> new ItemStack(Blocks.OBSERVER)),
            new AppDef("album", () -> new ItemStack(Items.PAINTING)),
            new AppDef("game", () -> new ItemStack(Items.NOTE_BLOCK)),
            new AppDef("settings", () -> new ItemStack(Items.COMPASS)),
            new AppDef("user", () -> new ItemStack(Items.PLAYER_HEAD)),
            new AppDef("browser", () -> new ItemStack(Items.MAP)));

    /** 首页壁纸渲染钩子（参数为首页全尺寸 UIElement；客户端安装） */
    public static volatile @Nullable BiConsumer<GUIContext, UIElement> wallpaperRenderer;

    /** 打开 app 的钩子（按 id）；未设置时点击无效 */
    public static volatile @Nullable Consumer<String> appOpener;

    /** 客户端构建完成后交给适配层的句柄（TabView + 外部设备页） */
    public static volatile @Nullable Consumer<ClientContext> clientSetup;

    /** 客户端 GUI 逻辑尺寸(宽, 高)，用于窗口自适应 */
    public static volatile @Nullable Supplier<float[]> guiScreenSize;

    /** @param tabView 主标签视图
     *  @param homeTab 首页标签
     *  @param deviceTab 外部设备标签
     *  @param terminal 手持的终端物品 */
    public record ClientContext(TabView tabView, Tab homeTab, Tab deviceTab, ItemStack terminal) {}

    private TerminalUI() {}

    /**
     * The client handler gets no player or hand, while the server handler gets both. Only the
     * client side calls clientSetup, and it passes the very stack held by the menu holder.
     */
    public static ModularUI create(HeldItemUIMenuType.HeldItemUIHolder holder) {
        Player player = holder.player;
        boolean client = player.level().isClientSide;
        // 客户端与服务端各建一个 handler 并分别注册
        TerminalDeviceHandler handler =
                new TerminalDeviceHandler(holder.itemStack, client, player.registryAccess(),
                        client ? null : player, client ? null : holder.hand);
        if (client) {
            TerminalDeviceHandler.registerClient(handler);
        } else {
            // The server handler is keyed by player UUID, while the client keeps a single handler;
            // the status lines below read only that client one.
            TerminalDeviceHandler.registerServer(player.getUUID(), handler);
            // 诊断：确认 holder 中的物品与手上物品是否同一实例
            ItemStack inHand = player.getItemInHand(holder.hand);
            ModernTerminalMod.LOGGER.info(
                    "[DEVICE] createUI(server): holder.stack@{} 手上@{} 同一实例={}",
                    System.identityHashCode(holder.itemStack), System.identityHashCode(inHand),
                    holder.itemStack == inHand);
        }

        // 窗口自适应：固定上限与客户端 GUI 尺寸减边距取小
        Supplier<float[]> screenSize = guiScreenSize;
        // The hook is copied to a local before the null check, so a concurrent reset of the
        // volatile field cannot cause a null call.
        float[] vp = screenSize == null ? null : screenSize.get();
        // With no screen size the window is 480×360. Otherwise each side is capped at the screen
        // minus 8, so a 427×240 GUI gives 419×232.
        float winW = vp == null ? 480 : Math.min(480, vp[0] - 8);
        float winH = vp == null ? 360 : Math.min(360, vp[1] - 8);

        // 根：边框背景 + 2px 内边距 + 纵向 flex
        UIElement root = new UIElement();
        root.layout(l -> l.width(winW).height(winH)
                .flexDirection(FlexDirection.COLUMN).paddingAll(2));
        root.style(s -> s.background(Sprites.BORDER));
        // Content that grows past the fixed window size is clipped instead of drawn outside the
        // border.
        root.setOverflowVisible(false);

        TabView tabView = new TabView();
        tabView.layout(l -> l.widthPercent(100).heightPercent(100).flexGrow(1));
        Tab homeTab = new Tab().setText(Component.translatable("gui.modern_terminal.tab.home"));
        tabView.addTab(homeTab, createHomeContent());
        Tab deviceTab = new Tab().setText(Component.translatable("gui.modern_terminal.app.device"));
        tabView.addTab(deviceTab, createDeviceContent(handler));
        root.addChild(tabView);

        ModularUI ui = ModularUI.of(UI.of(root,
                StylesheetManager.INSTANCE.getStylesheetSafe(StylesheetManager.MC)), player);
        if (client) {
            Consumer<ClientContext> setup = clientSetup;
            // The client context goes out only after the ModularUI is built, so the setup hook
            // sees the tabs already attached.
            if (setup != null) setup.accept(new ClientContext(tabView, homeTab, deviceTab, holder.itemStack));
        }
        return ui;
    }

    private static UIElement createHomeContent() {
        // 首页：壁纸背景 + 图标网格 + 状态行；网格占状态行之上的剩余空间(flexGrow+minHeight 0)
        UIElement home = new UIElement() {
            @Override
            public void drawBackgroundAdditional(GUIContext ctx) {
                BiConsumer<GUIContext, UIElement> r = wallpaperRenderer;
                if (r != null) r.accept(ctx, this);
                super.drawBackgroundAdditional(ctx);
            }
        };
        home.layout(l -> l.flexDirection(FlexDirection.COLUMN)
                .widthPercent(100).heightPercent(100).gapAll(6).paddingAll(6).minHeight(0));

        UIElement grid = new UIElement();
        // The row wraps, so the column count follows the width left over; minHeight 0 lets the
        // grid shrink to the space above the status line instead of forcing the window taller.
        grid.layout(l -> l.flexDirection(FlexDirection.ROW).flexWrap(FlexWrap.WRAP)
                .alignContent(AlignContent.FLEX_START)
                .gapAll(10).widthPercent(100).flexGrow(1).minHeight(0));
        // Cells are added in APPS order, which sets their order in the grid.
        for (AppDef app : APPS) {
            grid.addChild(appCell(app));
        }
        home.addChild(grid);

        // GTM/能量状态行
        Label status = new Label();
        // The supplier data source rebuilds the text from homeStatusLine, so the GTM and energy
        // figures follow later changes.
        status.bindDataSource(SupplierDataSource.of(TerminalUI::homeStatusLine));
        status.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT)
                .textAlignVertical(Vertical.CENTER));
        status.layout(l -> l.widthPercent(100).height(12));
        home.addChild(status);
        return home;
    }

    private static Component homeStatusLine() {
        Component gtm;
        if (!GtmProbe.isGtmLoaded()) {
            gtm = Component.translatable("gui.modern_terminal.gtm.missing");
        } else {
            int count = GtmProbe.countMultiblocks();
            // A negative multiblock count marks a failed probe, and zero or more shows the count.
            gtm = count < 0
                    ? Component.translatable("gui.modern_terminal.gtm.probe_failed")
                    : Component.translatable("gui.modern_terminal.gtm.loaded", count);
        }
        return gtm.copy().append("  |  ").append(energyStatusLine());
    }

    /** 能量信息：有电池显示 现电/满电/百分比，没插/空槽显示"未安装电池" */
    private static Component energyStatusLine() {
        ItemStack battery = currentBattery();
        long max = BatteryHelper.maxCharge(battery);
        if (max <= 0) {
            return Component.translatable("gui.modern_terminal.energy.no_battery");
        }
        long cur = BatteryHelper.getCharge(battery);
        // The percentage is cur * 100 / max in long math, truncated. For example, 1500 of 4000
        // gives 37.
        return Component.translatable("gui.modern_terminal.energy.status", cur, max,
                (int) (cur * 100 / max));
    }

    /** 电池槽物品（客户端镜像；无客户端 handler 时返回空） */
    private static ItemStack currentBattery() {
        // Reads slot 0 of the handler registered for the client, not the handler built for this
        // UI, and falls back to an empty stack if none is registered.
        TerminalDeviceHandler h = TerminalDeviceHandler.client();
        return h == null ? ItemStack.EMPTY : h.getStackInSlot(0);
    }

    private static UIElement appCell(AppDef app) {
        UIElement cell = new UIElement();
        cell.layout(l -> l.flexDirection(FlexDirection.COLUMN).alignItems(AlignItems.CENTER)
                .width(56).height(50).gapAll(2));

        UIElement icon = new UIElement();
        icon.layout(l -> l.width(32).height(32));
        // The icon supplier is called once per cell here, so each cell gets its own stack fixed at
        // build time.
        icon.style(s -> s.backgroundTexture(new ItemStackTexture(app.icon().get())));
        cell.addChild(icon);

        Label name = new Label();
        name.setText(Component.translatable(app.nameKey()));
        name.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER)
                .textAlignVertical(Vertical.CENTER));
        name.layout(l -> l.widthPercent(100).height(12));
        cell.addChild(name);

        // Only button 0 opens an app. The opener is read at click time, so a hook set after the UI
        // was built still works.
        cell.addEventListener("mouseDown", e -> {
            if (e.button == 0) {
                Consumer<String> opener = appOpener;
                if (opener != null) opener.accept(app.id());
            }
        });
        return cell;
    }

    /** 外部设备标签：电池/探矿/3 改装槽(竖排 槽+标签) + 状态行 + 玩家背包供拖拽 */
    private static UIElement createDeviceContent(TerminalDeviceHandler handler) {
        // 纵向：槽(含标签)/状态/背包 全部居中
        UIElement content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.COLUMN)
                .widthPercent(100).heightPercent(100).gapAll(6).paddingAll(6)
                .alignItems(AlignItems.CENTER));

        // 上部：标题 + 槽行 + 状态行
        UIElement top = new UIElement();
        top.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).gapAll(6)
                .alignItems(AlignItems.CENTER));
        content.addChild(top);

        Label title = new Label();
        title.setText(Component.translatable("gui.modern_terminal.app.device"));
        title.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
        title.layout(l -> l.widthPercent(100).height(12));
        top.addChild(title);

        UIElement slotRow = new UIElement();
        slotRow.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100)
                .height(24).gapAll(6).alignItems(AlignItems.CENTER)
                .justifyContent(AlignContent.CENTER));
        // One column is built per handler slot. Indices 0 to 4 get named labels and any later slot
        // gets the empty-slot label.
        for (int i = 0; i < handler.getSlots(); i++) {
            // 竖排：槽在上 + 标签在下
            UIElement col = new UIElement();
            col.layout(l -> l.flexDirection(FlexDirection.COLUMN).alignItems(AlignItems.CENTER).gapAll(2));
            // Each ItemSlot is bound to this UI's own handler at index i, so on each side changes
            // go to that side's handler.
            ItemSlot slot = new ItemSlot().bind(handler, i);
            slot.layout(l -> l.width(18).height(18));
            col.addChild(slot);
            String labelKey = switch (i) {
                case 0 -> "gui.modern_terminal.app.device.slot.battery";
                case 1 -> "gui.modern_terminal.app.device.slot.prospector";
                case 2 -> "gui.modern_terminal.app.device.slot.extra1";
                case 3 -> "gui.modern_terminal.app.device.slot.extra2";
                case 4 -> "gui.modern_terminal.app.device.slot.extra3";
                default -> "gui.modern_terminal.app.device.slot.empty";
            };
            Label lbl = new Label();
            lbl.setText(Component.translatable(labelKey));
            lbl.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
            lbl.layout(l -> l.width(24).height(8));
            col.addChild(lbl);
            slotRow.addChild(col);
        }
        top.addChild(slotRow);

        Label state = new Label();
        state.bindDataSource(SupplierDataSource.of(TerminalUI::deviceStatusLine));
        state.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
        state.layout(l -> l.widthPercent(100).height(12));
        top.addChild(state);

        Label invLabel = new Label();
        invLabel.setText(Component.translatable("gui.modern_terminal.app.device.inv_title"));
        invLabel.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
        invLabel.layout(l -> l.widthPercent(100).height(12));
        content.addChild(invLabel);

        InventorySlots inv = new InventorySlots();
        // The inventory grid takes the space left below the top section.
        inv.layout(l -> l.flexGrow(1));
        content.addChild(inv);
        return content;
    }

    private static Component deviceStatusLine() {
        ItemStack battery = currentBattery();
        long max = BatteryHelper.maxCharge(battery);
        // Unlike the home line, this shows the raw charge and capacity with no percentage.
        Component energy = max <= 0
                ? Component.translatable("gui.modern_terminal.app.device.no_battery")
                : Component.translatable("gui.modern_terminal.app.device.energy",
                BatteryHelper.getCharge(battery), max);
        // The radius shown here comes from the same slot-1 lookup the server uses to cap scans. A
        // radius of zero or less shows the missing-prospector text.
        int pr = BatteryHelper.prospectRadius(currentProspector());
        Component prospect = pr <= 0
                ? Component.translatable("gui.modern_terminal.app.device.no_prospector")
                : Component.translatable("gui.modern_terminal.app.device.prospector_ok", pr);
        return energy.copy().append("  |  ").append(prospect);
    }

    /** 探矿设备槽物品（客户端镜像；无客户端 handler 时返回空） */
    private static ItemStack currentProspector() {
        TerminalDeviceHandler h = TerminalDeviceHandler.client();
        // Like currentBattery, this reads the client-registered handler and returns an empty stack
        // when none is registered.
        return h == null ? ItemStack.EMPTY : h.getStackInSlot(1);
    }
}
