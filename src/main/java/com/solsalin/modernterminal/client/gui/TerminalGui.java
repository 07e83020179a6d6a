/*
 * Client-side controller for the terminal screen: it attaches app tabs to a TabView that is handed
 * over when the screen opens, builds the content for each app, and clears that state when the
 * screen closes. setupApps must run first. It records the tab view and the fixed tabs, marks the
 * UI as open, and reopens the tabs listed in the terminal item's CustomData. onScreenClosing sends
 * the open app ids to the server, resets the static fields and disposes every browser. State is
 * static and shared by every panel: appTabs maps app ids to tabs, lastCreatedBrowser passes new
 * browsers from content builders to tab close callbacks, and the multiblock panel keeps its
 * session in an MbCtx that server replies update.
 */
package com.solsalin.modernterminal.client.gui;

import static com.lowdragmc.lowdraglib2.gui.ui.styletemplate.Sprites.RECT_DARK;

import com.lowdragmc.lowdraglib2.gui.sync.bindings.impl.SupplierDataSource;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SpriteTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TabView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;
import com.solsalin.modernterminal.ModernTerminalMod;
import com.solsalin.modernterminal.client.WallpaperManager;
import com.solsalin.modernterminal.client.camera.TerminalCameraManager;
import com.solsalin.modernterminal.client.camera.TerminalPhotoStore;
import com.solsalin.modernterminal.client.gamecenter.GameCenter;
import com.solsalin.modernterminal.client.mbcamera.MbCameraManager;
import com.solsalin.modernterminal.client.mbcamera.MbPreviewManager;
import com.solsalin.modernterminal.client.prospect.ProspectClientStore;
import com.solsalin.modernterminal.device.BatteryHelper;
import com.solsalin.modernterminal.device.TerminalDeviceHandler;
import com.solsalin.modernterminal.multiblock.GtmMultiblockCatalog;
import com.solsalin.modernterminal.multiblock.MultiblockBuilder;
import com.solsalin.modernterminal.multiblock.MultiblockShapeData;
import com.solsalin.modernterminal.network.TerminalPayloads;
import com.solsalin.modernterminal.ui.TerminalUI;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.FlexWrap;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * 终端界面客户端控制：app 标签页、多方块结构投影、相册、资源扫描仪、设置、能量管理与浏览器。
 *
 * <p>打开的 app 标签页在界面关闭时发给服务端保存（CustomData 的 {@code OpenTabs}），下次打开时恢复。
 */
@EventBusSubscriber(modid = "modern_terminal", value = Dist.CLIENT)
public final class TerminalGui {

    /**
     * Starting address for a browser app tab; lastBrowserUrl begins at this value and then follows
     * the browser's address changes and Go presses for the rest of the run.
     */
    private static final String DEFAULT_BROWSER_URL = "https://www.mcmod.cn/";

    private TerminalGui() {}

    /**
     * True between setupApps and the next onScreenClosing; icon clicks, browser popups, multiblock
     * replies and deferred tab selection all check this flag before touching any tab.
     */
    public static boolean isUiOpen() { return uiOpen; }

    /**
     * Open app tabs keyed by app id, at most one entry per id. openApp uses it to reselect an
     * existing tab instead of adding a duplicate, and onScreenClosing saves its key set as
     * OpenTabs. Browser popup tabs are never put here, so they are not restored.
     */
    private static final Map<String, Tab> appTabs = new HashMap<>();
    /** 本次打开界面创建的浏览器实例（关闭时统一 dispose）。 */
    private static final List<BrowserElement> openBrowsers = new ArrayList<>();
    /** 内容创建流程中刚构造的浏览器，交由调用方认领并在关闭 Tab 时 dispose。 */
    @Nullable private static BrowserElement lastCreatedBrowser = null;
    /** 设置应用的反馈文字。 */
    private static String settingsMsg = "";

    /**
     * Set by setupApps and cleared first thing in onScreenClosing, so callbacks queued with
     * Minecraft.tell can tell that the session ended before they ran.
     */
    private static boolean uiOpen = false;

    /**
     * Null whenever no terminal screen is set up; methods that add, remove or select tabs check it
     * before use.
     */
    @Nullable private static TabView tabView;
    @Nullable private static Tab homeTab;
    @Nullable private static Tab deviceTab;

    /** 界面打开时装配：记录 TabView 与固定标签页，并恢复上次打开的 app 标签页。 */
    public static void setupApps(TerminalUI.ClientContext ctx) {
        tabView = ctx.tabView();
        homeTab = ctx.homeTab();
        deviceTab = ctx.deviceTab();
        // Forget the tabs and the pending browser from any earlier screen before restoring, so Tab
        // objects belonging to an old TabView are never reselected.
        appTabs.clear();
        lastCreatedBrowser = null;
        uiOpen = true;

        // 追加一个不可见元素，把整个窗口登记为界面的额外区域。
        UIElement uiRoot = ctx.tabView().getParent();
        // If the tab view has no parent, no extra area is registered and setup continues.
        if (uiRoot != null) {
            uiRoot.addChild(new UIElement() {
                @Override
                public void appendExtraAreas(List<Rect2i> areas) {
                    // The rectangle is built from the current scaled window size each time areas
                    // are collected, so it follows window resizes and always starts at the origin.
                    var w = Minecraft.getInstance().getWindow();
                    areas.add(new Rect2i(0, 0, w.getGuiScaledWidth(), w.getGuiScaledHeight()));
                }
            });
        }
        // 浏览器弹窗以新标签页打开
        McefBridge.setPopupListener(url -> {
            // A popup that arrives while no terminal session is set up is ignored rather than
            // opening a tab with nothing to hold it.
            if (uiOpen && tabView != null) openBrowserTab(url);
        });
        // 按 CustomData 恢复上次开启的 app tab。
        for (String id : readOpenTabs(ctx.terminal())) {
            // Restored with select=false, so tabs are added in saved-list order without changing
            // the current selection. openAppById skips unknown ids and "device", and a duplicate
            // id does nothing because the tab already exists.
            openAppById(id, false);
        }
    }

    /** 主屏 app 图标点击：追加并选中对应 app 的关闭型 Tab。 */
    public static void onAppIconClick(String appId) {
        // Clicks before setupApps or after closing are ignored. "device" selects the fixed device
        // tab, the two camera ids switch to a camera mode, and any other id is looked up in
        // TerminalUI.APPS; an id with no match does nothing.
        if (!uiOpen) return;
        if ("device".equals(appId)) {
            if (tabView != null && deviceTab != null) tabView.selectTab(deviceTab);
            return;
        }
        if ("camera".equals(appId)) { enterCameraMode(); return; }
        if ("mbcamera".equals(appId)) { enterMbCameraMode(); return; }
        for (var app : TerminalUI.APPS) {
            if (app.id().equals(appId)) { openApp(app); return; }
        }
    }

    /** 关闭 GUI 并进入终端相机模式。 */
    private static void enterCameraMode() {
        Minecraft mc = Minecraft.getInstance();
        // Closing the screen and entering camera mode are queued with mc.tell, so they run as a
        // later task on the client loop instead of inside the click handler that is still using
        // this UI.
        mc.tell(() -> {
            mc.setScreen(null);
            TerminalCameraManager.enter();
        });
    }

    /** 关闭 GUI 并进入多方块相机模式；需要 GTM 终端且电池有电。 */
    private static void enterMbCameraMode() {
        Minecraft mc = Minecraft.getInstance();
        // 需要终端电池槽（槽 0）有电。
        TerminalDeviceHandler d = TerminalDeviceHandler.client();
        // Two checks run in order: a registered client device handler that reports a GTM terminal,
        // then positive charge in slot 0. Each failure posts a chat message when a local player
        // exists and returns with the screen still open.
        if (d == null || !d.hasGtmTerminal()) {
            if (mc.player != null) {
                mc.player.displayClientMessage(
                        Component.translatable("gui.modern_terminal.mbcamera.need_terminal"),
                        false);
            }
            return;
        }
        ItemStack battery = d.getStackInSlot(0);
        if (BatteryHelper.getCharge(battery) <= 0) {
            if (mc.player != null) {
                mc.player.displayClientMessage(
                        Component.translatable("gui.modern_terminal.app.ore.no_energy"),
                        false);
            }
            return;
        }
        // Mode entry is queued the same way as in enterCameraMode, after both checks have passed.
        mc.tell(() -> {
            mc.setScreen(null);
            MbCameraManager.enter();
        });
    }

    /** 退出界面时把开启的 app tab 发给服务端保存，并清理本次界面的状态。 */
    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        // Does nothing unless a terminal session is active and a client device handler is still
        // registered. uiOpen is cleared first so that queued callbacks see the session as ended.
        if (!uiOpen || TerminalDeviceHandler.client() == null) return;
        uiOpen = false;
        CompoundTag data = new CompoundTag();
        ListTag tabs = new ListTag();
        // The saved ids come from appTabs' key set, so their order follows HashMap iteration and
        // not the on-screen tab order. Closed app tabs were already removed and popup tabs were
        // never added.
        for (String id : appTabs.keySet()) tabs.add(StringTag.valueOf(id));
        data.put("OpenTabs", tabs);
        // Sent while appTabs still holds the ids; the local state is reset only after this.
        TerminalPayloads.sendSavePrefs(data);

        appTabs.clear();
        tabView = null;
        homeTab = null;
        deviceTab = null;
        lastCreatedBrowser = null;
        // Disposes every browser created during this session, including ones in tabs still open at
        // close whose close button never ran.
        disposeAllBrowsers();
        TerminalDeviceHandler.registerClient(null);
    }

    /** 从终端物品 CustomData 读 app 状态（OpenTabs 列表），不存在则开机无 tab。 */
    private static List<String> readOpenTabs(@Nullable ItemStack terminal) {
        List<String> out = new ArrayList<>();
        // A null or empty terminal, missing CustomData, or a missing OpenTabs list each return an
        // empty list, so the terminal opens with no app tabs.
        if (terminal == null || terminal.isEmpty()) return out;
        CustomData cd = terminal.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return out;
        CompoundTag tag = cd.copyTag();
        if (!tag.contains("OpenTabs", Tag.TAG_LIST)) return out;
        // getList with TAG_STRING gives an empty list when the stored list holds a different
        // element type. Empty ids are dropped, and duplicates are kept for openApp to ignore.
        ListTag tabs = tag.getList("OpenTabs", Tag.TAG_STRING);
        for (int i = 0; i < tabs.size(); i++) {
            String id = tabs.getString(i);
            if (!id.isEmpty()) out.add(id);
        }
        return out;
    }

    /** 按 id 追加 app Tab，select=true 时立即选中。 */
    private static void openAppById(String id, boolean select) {
        // "device" is the fixed tab supplied by the context, so an id saved for it never creates a
        // second tab.
        if ("device".equals(id)) return;
        for (var app : TerminalUI.APPS) {
            if (app.id().equals(id)) { openApp(app, select); return; }
        }
    }

    private static void openApp(TerminalUI.AppDef app) { openApp(app, true); }

    private static void openApp(TerminalUI.AppDef app, boolean select) {
        // The camera apps switch to a camera mode instead of owning a tab, so they are never added
        // to appTabs even if a saved list names them.
        if ("camera".equals(app.id())) return;
        if ("mbcamera".equals(app.id())) return;
        Tab existing = appTabs.get(app.id());
        // An existing tab counts only if the TabView still lists it in its contents. A stale map
        // entry falls through, and the new tab replaces it in appTabs.
        if (existing != null && tabView != null && tabView.getTabContents().containsKey(existing)) {
            if (select) tabView.selectTab(existing);
            return;
        }
        // 内容里建浏览器时会放进 lastCreatedBrowser；取出作为关闭 Tab 时的清理回调
        UIElement content = createAppContent(app);
        // Example: opening "browser" runs createBrowserContent, which leaves the new view in
        // lastCreatedBrowser. It is taken here and the field is cleared at once, so the next tab
        // built without a browser does not inherit it. For other apps b stays null and the tab has
        // no close callback.
        BrowserElement b = lastCreatedBrowser;
        lastCreatedBrowser = null;
        Tab tab = addClosableTab(I18n.get(app.nameKey()), content, b == null ? null : () -> disposeBrowser(b), select, app.id());
        appTabs.put(app.id(), tab);
    }

    /** 添加带关闭按钮的 Tab；关闭后回到主屏标签页。 */
    private static Tab addClosableTab(String title, UIElement content, @Nullable Runnable onClose, boolean select, @Nullable String appId) {
        // Builds the tab header with a small close button, registers the tab with its content, and
        // optionally selects it; the Tab is returned so callers can record it.
        Tab tab = new Tab().setText(title, false);
        Button close = new Button().setText("×");
        close.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        close.layout(l -> l.width(10).height(10).marginLeft(2));
        // The close order is: remove the tab, run the cleanup callback (which disposes the
        // browser), drop the app id so it will not be saved, then queue reselection of the home
        // tab.
        close.setOnClick(e -> {
            if (tabView == null) return;
            tabView.removeTab(tab);
            if (onClose != null) onClose.run();
            // appId=null 表示非 app 标签页（如浏览器弹窗），不影响持久化的 appTabs 映射
            if (appId != null) appTabs.remove(appId);
            if (homeTab != null && tab != homeTab) {
                // Selection is queued and every condition is checked again when it runs, because
                // the screen may have closed or the home tab may have been removed before the task
                // runs.
                Minecraft.getInstance().tell(() -> {
                    if (uiOpen && tabView != null && homeTab != null && tabView.getTabContents().containsKey(homeTab)) {
                        tabView.selectTab(homeTab);
                    }
                });
            }
        });
        tab.addChild(close);

        tabView.addTab(tab, content);
        if (select && tabView != null) tabView.selectTab(tab);
        return tab;
    }

    /** 浏览器弹窗：以一个新浏览器标签页打开目标 URL。 */
    private static void openBrowserTab(String url) {
        // Uses the same hand-off as openApp: the builder leaves the new browser in
        // lastCreatedBrowser and it is claimed here. Popup tabs are always selected and use a null
        // app id, so they are not persisted.
        UIElement content = createBrowserContent(url);
        BrowserElement b = lastCreatedBrowser;
        lastCreatedBrowser = null;
        // appId=null：不持久化
        addClosableTab(I18n.get("gui.modern_terminal.app.browser"), content, b == null ? null : () -> disposeBrowser(b), true, null);
    }

    private static UIElement createAppContent(TerminalUI.AppDef app) {
        // Dispatch is by app id. The browser app starts from lastBrowserUrl, so a reopened browser
        // tab resumes the last address seen in this run. Any id without a dedicated builder falls
        // through to the centered placeholder below, which shows the app name and a note.
        if (app.id().equals("user")) return createUserContent();
        if (app.id().equals("browser")) return createBrowserContent(lastBrowserUrl);
        if (app.id().equals("ore")) return createProspectorContent();
        if (app.id().equals("energy")) return createEnergyContent();
        if (app.id().equals("settings")) return createSettingsContent();
        if (app.id().equals("multiblock")) return createMultiblockContent();
        if (app.id().equals("album")) return createAlbumContent();
        if (app.id().equals("game")) return GameCenter.createContent();

        var content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.COLUMN)
                .alignItems(AlignItems.CENTER).justifyContent(AlignContent.CENTER)
                .widthPercent(100).heightPercent(100).gapAll(4));
        var title = new Label();
        title.setText(I18n.get(app.nameKey()), false);
        title.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        content.addChild(title);

        var note = new Label();
        note.setText(I18n.get("gui.modern_terminal.app.placeholder"), false);
        note.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        content.addChild(note);
        return content;
    }

    // ===================== GTM 多方块结构投影 =====================

    /** 多方块 app：左侧按等级分组的结构列表，右侧 3D 投影 + 材料清单 + 提交子界面。 */
    private static UIElement createMultiblockContent() {
        var content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).heightPercent(100)
                .gapAll(4).paddingAll(4));

        // 顶栏：结构名 + 尺寸
        var header = new UIElement();
        header.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(12).gapAll(6));
        var name = new Label();
        name.setText(I18n.get("gui.modern_terminal.app.multiblock.select_hint"), false);
        name.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT).textAlignVertical(Vertical.CENTER));
        name.layout(l -> l.flexGrow(1).heightPercent(100));
        header.addChild(name);
        var size = new Label();
        size.textStyle(t -> t.textAlignHorizontal(Horizontal.RIGHT).textAlignVertical(Vertical.CENTER));
        size.layout(l -> l.width(80).heightPercent(100));
        header.addChild(size);
        content.addChild(header);

        // 主体：左侧结构列表，右侧场景与材料
        var body = new UIElement();
        body.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).flexGrow(1).gapAll(4));
        content.addChild(body);

        // Fixed-width scrolling sidebar that holds one collapsible node per tier group, filled
        // later only when the catalog is available.
        var sidebar = new ScrollerView();
        sidebar.style(s -> s.backgroundTexture(RECT_DARK));
        sidebar.layout(l -> l.width(122).heightPercent(100));
        body.addChild(sidebar);

        var right = new UIElement();
        right.layout(l -> l.flexDirection(FlexDirection.COLUMN).flexGrow(1).heightPercent(100).gapAll(4));
        body.addChild(right);

        // The instance initializer sets Scene's showHoverBlockTips field, which enables hover tips
        // for blocks in this preview.
        Scene scene = new Scene() {
            {
                showHoverBlockTips = true;
            }
        };
        scene.style(s -> s.backgroundTexture(RECT_DARK));
        scene.layout(l -> l.widthPercent(100).flexGrow(1));
        scene.setRenderFacing(true);
        right.addChild(scene);
        // Each multiblock tab gets its own dummy world. rebuildMbScene places and removes preview
        // blocks in it through ctx.world.
        TrackedDummyWorld dummyWorld = new TrackedDummyWorld();
        scene.createScene(dummyWorld);

        var matTitle = new Label();
        matTitle.setText(I18n.get("gui.modern_terminal.app.multiblock.materials"), false);
        matTitle.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
        matTitle.layout(l -> l.widthPercent(100).height(12));
        right.addChild(matTitle);

        var materials = new ScrollerView();
        materials.style(s -> s.backgroundTexture(RECT_DARK));
        materials.layout(l -> l.widthPercent(100).height(64));
        right.addChild(materials);

        // 模式行：完整 / 无仓室
        var modeRow = new UIElement();
        modeRow.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(14).gapAll(4));
        right.addChild(modeRow);
        var modeLabel = new Label();
        modeLabel.setText(I18n.get("gui.modern_terminal.mb.mode"), false);
        modeLabel.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT).textAlignVertical(Vertical.CENTER));
        modeLabel.layout(l -> l.width(48).heightPercent(100));
        modeRow.addChild(modeLabel);
        var btnFull = new Button();
        var btnHatchless = new Button();
        btnFull.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnHatchless.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnFull.layout(l -> l.flexGrow(1).heightPercent(100));
        btnHatchless.layout(l -> l.flexGrow(1).heightPercent(100));
        modeRow.addChild(btnFull);
        modeRow.addChild(btnHatchless);

        // 操作行：提交 + 建造 + 状态
        var actionRow = new UIElement();
        actionRow.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(16).gapAll(4));
        right.addChild(actionRow);
        var btnSubmit = new Button().setText(I18n.get("gui.modern_terminal.mb.submit"), false);
        btnSubmit.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnSubmit.layout(l -> l.width(56).heightPercent(100));
        actionRow.addChild(btnSubmit);
        var btnBuild = new Button().setText(I18n.get("gui.modern_terminal.mb.build"), false);
        btnBuild.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnBuild.layout(l -> l.width(48).heightPercent(100));
        actionRow.addChild(btnBuild);
        var status = new Label();
        status.textStyle(t -> t.textAlignHorizontal(Horizontal.RIGHT).textAlignVertical(Vertical.CENTER));
        status.layout(l -> l.flexGrow(1).heightPercent(100));
        actionRow.addChild(status);

        // 提交子界面（默认隐藏）
        var submitView = new UIElement();
        // Fixed-height submit view that starts hidden. openMbSubmitView shows it and hides the
        // materials title, the materials list and the action row, so the two groups take turns
        // using the space under the scene.
        submitView.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).height(107).gapAll(4));
        submitView.setDisplay(false);
        right.addChild(submitView);

        var subHeader = new UIElement();
        subHeader.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(12).gapAll(6));
        submitView.addChild(subHeader);
        var modeText = new Label();
        modeText.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT).textAlignVertical(Vertical.CENTER));
        modeText.layout(l -> l.flexGrow(1).heightPercent(100));
        subHeader.addChild(modeText);
        var progressText = new Label();
        progressText.textStyle(t -> t.textAlignHorizontal(Horizontal.RIGHT).textAlignVertical(Vertical.CENTER));
        progressText.layout(l -> l.width(110).heightPercent(100));
        subHeader.addChild(progressText);

        var cardScroller = new ScrollerView();
        cardScroller.style(s -> s.backgroundTexture(RECT_DARK));
        cardScroller.layout(l -> l.widthPercent(100).flexGrow(1));
        submitView.addChild(cardScroller);
        var cardContainer = new UIElement();
        // Cards wrap into rows inside the scroller. Only the cards of the current page are added,
        // at most MB_CARDS_PER_PAGE at a time.
        cardContainer.layout(l -> l.flexDirection(FlexDirection.ROW).flexWrap(FlexWrap.WRAP)
                .alignContent(AlignContent.FLEX_START).gapAll(4).paddingAll(4).widthPercent(100));
        cardScroller.addScrollViewChild(cardContainer);

        var subBtnRow = new UIElement();
        subBtnRow.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(16).gapAll(4));
        submitView.addChild(subBtnRow);
        var btnPrev = new Button().setText("◀", false);
        btnPrev.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnPrev.layout(l -> l.width(24).heightPercent(100));
        subBtnRow.addChild(btnPrev);
        var pageInfo = new Label();
        pageInfo.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER).textAlignVertical(Vertical.CENTER));
        pageInfo.layout(l -> l.width(44).heightPercent(100));
        subBtnRow.addChild(pageInfo);
        var btnNext = new Button().setText("▶", false);
        btnNext.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnNext.layout(l -> l.width(24).heightPercent(100));
        subBtnRow.addChild(btnNext);
        var subSpacer = new Label();
        subSpacer.layout(l -> l.flexGrow(1).heightPercent(100));
        subBtnRow.addChild(subSpacer);
        var btnSubmitAll = new Button().setText(I18n.get("gui.modern_terminal.mb.submit_all"), false);
        btnSubmitAll.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnSubmitAll.layout(l -> l.width(52).heightPercent(100));
        subBtnRow.addChild(btnSubmitAll);
        var btnReset = new Button().setText(I18n.get("gui.modern_terminal.mb.reset"), false);
        btnReset.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnReset.layout(l -> l.width(32).heightPercent(100));
        subBtnRow.addChild(btnReset);
        var btnBuildSub = new Button().setText(I18n.get("gui.modern_terminal.mb.build"), false);
        btnBuildSub.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnBuildSub.layout(l -> l.width(44).heightPercent(100));
        subBtnRow.addChild(btnBuildSub);
        var btnBack = new Button().setText(I18n.get("gui.modern_terminal.mb.back"), false);
        btnBack.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnBack.layout(l -> l.width(32).heightPercent(100));
        subBtnRow.addChild(btnBack);

        var submitStatus = new Label();
        submitStatus.textStyle(t -> t.textAlignHorizontal(Horizontal.RIGHT));
        submitStatus.layout(l -> l.widthPercent(100).height(11));
        submitView.addChild(submitStatus);

        // Without GTM loaded, the header shows a notice and the method returns before any context
        // or click handler exists. All buttons stay inert and activeMbCtx keeps whatever value it
        // had before.
        if (!GtmMultiblockCatalog.isGtmLoaded()) {
            name.setText(I18n.get("gui.modern_terminal.app.multiblock.no_gtm"), false);
            return content;
        }

        MbCtx ctx = new MbCtx();
        // Becomes the context that onMbSubmitResult updates. Building another multiblock tab
        // replaces it, so server replies only reach the most recently built panel.
        activeMbCtx = ctx;
        ctx.status = status;
        ctx.world = dummyWorld;
        ctx.scene = scene;
        ctx.submitView = submitView;
        ctx.matTitleView = matTitle;
        ctx.materialsView = materials;
        ctx.actionRowView = actionRow;
        ctx.modeText = modeText;
        ctx.progressText = progressText;
        ctx.pageInfo = pageInfo;
        ctx.submitStatus = submitStatus;
        ctx.cardContainer = cardContainer;
        // The single refresh path. Mode buttons, the materials list and the status line are always
        // rebuilt; the 3D scene is rebuilt only when sceneDirty is set, and the card view only
        // while it is open.
        ctx.redraw = () -> {
            updateMbModeButtons(btnFull, btnHatchless, ctx.hatchless);
            redrawMbMaterials(ctx, materials);
            status.setText(mbStatusText(ctx), false);
            if (ctx.sceneDirty) {
                rebuildMbScene(ctx);
                ctx.sceneDirty = false;
            }
            if (ctx.submitOpen) updateMbSubmitView(ctx);
        };

        // Clicking the mode that is already active returns at once. Otherwise the mode flips and
        // the scene is marked dirty. refreshMb then clears progress, sends a request and redraws,
        // which rebuilds the scene. The switch message is written last, so it replaces the
        // progress text that redraw just set.
        btnFull.setOnClick(e -> {
            if (!ctx.hatchless) return;
            ctx.hatchless = false;
            ctx.sceneDirty = true;
            refreshMb(ctx);
            setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.mode_switch_full"));
        });
        btnHatchless.setOnClick(e -> {
            if (ctx.hatchless) return;
            ctx.hatchless = true;
            ctx.sceneDirty = true;
            refreshMb(ctx);
            setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.mode_switch_hatchless"));
        });
        btnSubmit.setOnClick(e -> {
            if (ctx.data == null) {
                setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.not_selected"));
                return;
            }
            openMbSubmitView(ctx);
        });

        // 建造：材料全部提交后关闭 GUI 进入放置预览
        Runnable doBuild = () -> {
            // Build requires a selected structure and allDone from the last server reply. The id
            // and mode are copied into locals before queuing, so the queued task does not read ctx
            // when it runs. A missing player returns without any message.
            if (ctx.data == null) {
                setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.not_selected"));
                return;
            }
            if (!ctx.allDone) {
                setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.build_not_ready"));
                return;
            }
            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null) return;
            String buildId = ctx.data.id;
            boolean buildHatchless = ctx.hatchless;
            Minecraft mc = Minecraft.getInstance();
            mc.tell(() -> {
                mc.setScreen(null);
                MbPreviewManager.enter(buildId, buildHatchless);
            });
        };
        btnBuild.setOnClick(e -> doBuild.run());
        btnBuildSub.setOnClick(e -> doBuild.run());

        btnSubmitAll.setOnClick(e -> {
            if (ctx.data == null) {
                setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.not_selected"));
                return;
            }
            // The status shows "submitting" until the reply reaches onMbSubmitResult, which
            // replaces the progress and redraws the panel.
            setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.submitting"));
            // ACTION_ALL with an empty block id asks the server to submit every material for
            // this structure and mode.
            TerminalPayloads.sendMbSubmitAction(ctx.data.id, ctx.hatchless, MultiblockBuilder.ACTION_ALL, "");
        });
        btnReset.setOnClick(e -> {
            if (ctx.data == null) return;
            // ACTION_RESET resets submitted progress. The status text is set right away without
            // waiting for the server reply.
            TerminalPayloads.sendMbSubmitAction(ctx.data.id, ctx.hatchless, MultiblockBuilder.ACTION_RESET, "");
            setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.reset_done"));
        });
        // The previous button stops at page 0 and the next button stops at the last page given by
        // mbCardPages. Both rebuild only the cards, not the whole panel.
        btnPrev.setOnClick(e -> {
            if (ctx.cardPage > 0) {
                ctx.cardPage--;
                refreshMbCards(ctx);
            }
        });
        btnNext.setOnClick(e -> {
            if (ctx.cardPage < mbCardPages(ctx) - 1) {
                ctx.cardPage++;
                refreshMbCards(ctx);
            }
        });
        btnBack.setOnClick(e -> closeMbSubmitView(ctx));
        // First redraw, with no structure selected: the idle hint, an empty materials list and the
        // full-mode button marked as current.
        ctx.redraw.run();

        // 侧边栏：按等级折叠的结构列表，恢复上次展开的分组与选择
        List<GtmMultiblockCatalog.TierGroup> groups = GtmMultiblockCatalog.getGroups();
        // Holds the structure whose id matches lastMbSelectedId. It is filled while the sidebar is
        // built and selected once after the loop.
        MultiblockShapeData[] restore = {null};
        for (var group : groups) {
            var node = new UIElement();
            node.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100));
            sidebar.addScrollViewChild(node);

            // The TIER_OTHER group is shown under the localized "other" label instead of the group's
            // own label.
            String tierText = group.tier() == GtmMultiblockCatalog.TIER_OTHER ? I18n.get("gui.modern_terminal.app.multiblock.other") : group.label();
            var tierBtn = new Button().setText(tierText + " (" + group.items().size() + ")", false);
            tierBtn.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
            tierBtn.layout(l -> l.widthPercent(100).height(16));
            node.addChild(tierBtn);

            var children = new UIElement();
            children.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100));
            // The expanded flag sits in a one-element array so the click lambda can flip it.
            // expandedMbTiers is static and keyed by the shown tier text, so the open groups stay
            // open when the GUI is reopened.
            boolean[] expanded = {expandedMbTiers.contains(tierText)};
            children.setDisplay(expanded[0]);
            if (expanded[0]) {
                tierBtn.setText("▾ " + tierText + " (" + group.items().size() + ")", false);
            }
            node.addChild(children);

            tierBtn.setOnClick(e -> {
                expanded[0] = !expanded[0];
                if (expanded[0]) expandedMbTiers.add(tierText);
                else expandedMbTiers.remove(tierText);
                children.setDisplay(expanded[0]);
                tierBtn.setText((expanded[0] ? "▾ " : "▸ ") + tierText + " (" + group.items().size() + ")", false);
            });

            for (MultiblockShapeData data : group.items()) {
                var structBtn = new Button().setText(structName(data), false);
                structBtn.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
                structBtn.layout(l -> l.widthPercent(100).height(14).marginLeft(4));
                structBtn.setOnClick(e -> selectMultiblock(ctx, data, dummyWorld, scene, name, size));
                children.addChild(structBtn);
                // If several entries share the remembered id, the last one seen is the one
                // restored.
                if (data.id.equals(lastMbSelectedId)) restore[0] = data;
            }
        }
        if (restore[0] != null) {
            // The remembered mode is set before selection, so the scene rebuild and the progress
            // request both use it.
            ctx.hatchless = lastMbHatchless;
            selectMultiblock(ctx, restore[0], dummyWorld, scene, name, size);
        }
        return content;
    }

    /** 一次多方块应用会话的全部可变状态（供回包/状态机取用）。 */
    private static final class MbCtx {
        /**
         * Null until a structure is selected. Most helpers return early, or show idle or empty
         * text, while it is null.
         */
        MultiblockShapeData data;
        boolean hatchless = false;
        /**
         * Submitted counts per block id from the last matching server reply. refreshMb resets it
         * to an empty map before each new request.
         */
        Map<String, Integer> submitted = Map.of();
        boolean allDone = false;
        /**
         * Positions placed by the last scene rebuild; the next rebuild turns exactly these back
         * into air.
         */
        Set<BlockPos> sceneBlocks = Set.of();
        /** 模式按钮只置脏，3D 重建延后到下一次 redraw。 */
        boolean sceneDirty = false;
        Label status;
        Runnable redraw;

        // 提交子界面：在右半区就地切换
        boolean submitOpen = false;
        UIElement submitView;
        UIElement matTitleView;
        UIElement materialsView;
        UIElement actionRowView;
        Label modeText;
        Label progressText;
        Label pageInfo;
        Label submitStatus;
        UIElement cardContainer;
        /**
         * Snapshot of the required block ids taken by the last refreshMbCards. mbCardPages counts
         * pages from this list.
         */
        List<String> cardKeys = List.of();
        int cardPage = 0;

        // 3D 场景句柄（重建时只拆自己放的块）
        TrackedDummyWorld world;
        Scene scene;
    }

    /**
     * Context of the multiblock panel that server replies are delivered to. It is null before any
     * panel with GTM loaded has been built.
     */
    @Nullable private static MbCtx activeMbCtx = null;
    /** 跨 GUI 重开记住的上次多方块选择（静态内存，JVM 生命周期内有效）。 */
    @Nullable private static String lastMbSelectedId = null;
    /**
     * Mode that goes with lastMbSelectedId. Both are written together in refreshMb and read back
     * when the sidebar restores a selection.
     */
    private static boolean lastMbHatchless = false;
    /** 侧边栏中已展开的等级分组。 */
    private static final Set<String> expandedMbTiers = new HashSet<>();

    public static void onMbSubmitResult(TerminalPayloads.MbSubmitResultS2C payload) {
        MbCtx ctx = activeMbCtx;
        // Replies are dropped when there is no session or selection, when the UI is closed, or
        // when the id or mode differs from the current one. A late answer for a structure or mode
        // the player already left never overwrites current progress.
        if (ctx == null || ctx.data == null || !uiOpen || ctx.status == null) return;
        if (!payload.id().equals(ctx.data.id) || payload.hatchless() != ctx.hatchless) return;
        ctx.submitted = payload.submitted();
        ctx.allDone = payload.allDone();
        // While the card view is open, its status line is replaced by the progress text, which
        // clears the "submitting" message left by a card or submit-all click.
        if (ctx.submitOpen) setMbStatus(ctx, mbStatusText(ctx));
        ctx.redraw.run();
    }

    /** 状态行文案写到当前可见的那一行（提交子界面有自己的状态行）。 */
    private static void setMbStatus(MbCtx ctx, String text) {
        Label target = ctx.submitOpen ? ctx.submitStatus : ctx.status;
        if (target != null) target.setText(text, false);
    }

    /** 选择或模式变化后重新请求提交进度（服务端回包后 redraw）。 */
    private static void refreshMb(MbCtx ctx) {
        // Remembers the selection for the next GUI open and clears progress first, so counts from
        // the previous structure or mode never show while the new reply is pending. The redraw
        // runs at once and shows zero progress until the reply arrives.
        if (ctx.data != null) { lastMbSelectedId = ctx.data.id; lastMbHatchless = ctx.hatchless; }
        ctx.submitted = Map.of();
        ctx.allDone = false;
        if (ctx.data != null) TerminalPayloads.sendMbSubmit(ctx.data.id, ctx.hatchless);
        ctx.redraw.run();
    }

    /** 两个模式按钮就地更新（● 当前模式、○ 可切换）。 */
    private static void updateMbModeButtons(Button btnFull, Button btnHatchless, boolean hatchless) {
        // Example: hatchless=true gives "○ full" and "● hatchless"; the filled mark always sits on
        // the current mode.
        btnFull.setText((hatchless ? "○ " : "● ") + I18n.get("gui.modern_terminal.mb.mode_full"), false);
        btnHatchless.setText((hatchless ? "● " : "○ ") + I18n.get("gui.modern_terminal.mb.mode_hatchless"), false);
    }

    /** 当前模式的（已提交, 总需求）和。 */
    private static int[] mbTotals(MbCtx ctx) {
        // Example: with required {a:10, b:4} and submitted {a:12, b:1}, done is
        // min(10,12)+min(4,1)=11 and total is 14. Counts are capped per block, so extra
        // submissions never push done above total. The argument !hatchless is true in full mode.
        int total = 0, done = 0;
        if (ctx.data != null) {
            for (var e : ctx.data.materialCounts(!ctx.hatchless).entrySet()) {
                total += e.getValue();
                done += Math.min(e.getValue(), ctx.submitted.getOrDefault(e.getKey(), 0));
            }
        }
        return new int[]{done, total};
    }

    private static String mbStatusText(MbCtx ctx) {
        if (ctx.data == null) return I18n.get("gui.modern_terminal.mb.idle_hint");
        int[] t = mbTotals(ctx);
        String s = I18n.get("gui.modern_terminal.mb.progress", t[0], t[1]);
        // The check mark follows the server's allDone flag, not a comparison of the totals.
        return ctx.allDone ? s + " ✓" : s;
    }

    /** 进入提交子界面：右半区就地切换，隐藏材料列表与操作行。 */
    private static void openMbSubmitView(MbCtx ctx) {
        // Only visibility changes here. The redraw then fills the mode line, the progress text and
        // the first cards because submitOpen is now true.
        ctx.submitOpen = true;
        if (ctx.submitView != null) ctx.submitView.setDisplay(true);
        if (ctx.matTitleView != null) ctx.matTitleView.setDisplay(false);
        if (ctx.materialsView != null) ctx.materialsView.setDisplay(false);
        if (ctx.actionRowView != null) ctx.actionRowView.setDisplay(false);
        setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.submit_hint"));
        ctx.redraw.run();
    }

    /** 关闭提交子界面，回到结构投影场景。 */
    private static void closeMbSubmitView(MbCtx ctx) {
        // Restores the elements hidden by openMbSubmitView. The card page number is kept for the
        // next time the view opens.
        ctx.submitOpen = false;
        if (ctx.submitView != null) ctx.submitView.setDisplay(false);
        if (ctx.matTitleView != null) ctx.matTitleView.setDisplay(true);
        if (ctx.materialsView != null) ctx.materialsView.setDisplay(true);
        if (ctx.actionRowView != null) ctx.actionRowView.setDisplay(true);
        ctx.redraw.run();
    }

    /** 提交子界面内容刷新：模式/进度行 + 卡片页。 */
    private static void updateMbSubmitView(MbCtx ctx) {
        if (ctx.modeText != null) {
            ctx.modeText.setText(I18n.get("gui.modern_terminal.mb.mode_current", I18n.get(
                    ctx.hatchless ? "gui.modern_terminal.mb.mode_hatchless" : "gui.modern_terminal.mb.mode_full")), false);
        }
        if (ctx.progressText != null) {
            int[] t = mbTotals(ctx);
            ctx.progressText.setText(I18n.get("gui.modern_terminal.mb.progress", t[0], t[1])
                    + (ctx.allDone ? " ✓" : ""), false);
        }
        refreshMbCards(ctx);
    }

    private static final int MB_CARDS_PER_PAGE = 3;

    /**
     * Ceiling division with a minimum of one page: 0 keys give 1 page, 3 give 1, 4 give 2 and 7
     * give 3, so the page label never reads "1/0".
     */
    private static int mbCardPages(MbCtx ctx) {
        return Math.max(1, (ctx.cardKeys.size() + MB_CARDS_PER_PAGE - 1) / MB_CARDS_PER_PAGE);
    }

    /** 重建当前页卡片（提交后进度变化、翻页、切模式都走这里）。 */
    private static void refreshMbCards(MbCtx ctx) {
        Map<String, Integer> required = ctx.data == null ? Map.<String, Integer>of() : ctx.data.materialCounts(!ctx.hatchless);
        // Keys are copied in the order of the map returned by materialCounts, so card order
        // follows that map.
        ctx.cardKeys = List.copyOf(required.keySet());
        int pages = mbCardPages(ctx);
        // Clamps the page after the key set changes. For example, on page index 2 with 7 keys,
        // switching mode to 2 keys gives pages=1, so the page drops to index 0.
        if (ctx.cardPage >= pages) ctx.cardPage = pages - 1;
        if (ctx.cardPage < 0) ctx.cardPage = 0;

        if (ctx.cardContainer != null) {
            ctx.cardContainer.clearAllChildren();
            Map<String, BlockState> reps = ctx.data == null ? Map.<String, BlockState>of() : ctx.data.representativeStates(!ctx.hatchless);
            // Example with 7 keys: page index 1 shows keys 3 to 5, and page index 2 shows key 6
            // alone because to is capped at the list size.
            int from = ctx.cardPage * MB_CARDS_PER_PAGE;
            int to = Math.min(from + MB_CARDS_PER_PAGE, ctx.cardKeys.size());
            for (int i = from; i < to; i++) {
                String blockId = ctx.cardKeys.get(i);
                ctx.cardContainer.addChild(mbMaterialCard(ctx, blockId, required.getOrDefault(blockId, 0), reps.get(blockId)));
            }
        }
        if (ctx.pageInfo != null) {
            // Page numbers are shown starting at 1; an empty key list shows the empty text instead
            // of "1/1".
            ctx.pageInfo.setText(ctx.cardKeys.isEmpty() ? I18n.get("gui.modern_terminal.mb.empty")
                    : I18n.get("gui.modern_terminal.mb.page_info", ctx.cardPage + 1, pages), false);
        }
    }

    /** 单个材料卡片：方块图标 + 名称 + 进度 + 提交按钮。 */
    private static UIElement mbMaterialCard(MbCtx ctx, String blockId, int need, @Nullable BlockState rep) {
        // Progress is capped at the requirement. done needs need > 0, so a zero-count entry still
        // shows a submit button. Example: need 5 with 7 submitted gives got=5, done, and a check
        // mark instead of the remaining count.
        int got = Math.min(need, ctx.submitted.getOrDefault(blockId, 0));
        boolean done = need > 0 && got >= need;

        UIElement card = new UIElement();
        card.layout(l -> l.flexDirection(FlexDirection.COLUMN).width(92).height(68).paddingAll(3).gapAll(2)
                .alignItems(AlignItems.CENTER));
        card.style(s -> s.backgroundTexture(RECT_DARK));

        var icon = new ItemSlot();
        icon.setItem(rep == null ? ItemStack.EMPTY : MultiblockShapeData.iconForBlock(rep));
        icon.layout(l -> l.width(24).height(24));
        card.addChild(icon);

        var name = new Label();
        name.setText(mbBlockDisplayName(blockId, rep), false);
        name.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        name.layout(l -> l.width(86).height(10));
        card.addChild(name);

        var prog = new Label();
        prog.setText(I18n.get("gui.modern_terminal.mb.card_progress", got, need), false);
        prog.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        prog.layout(l -> l.width(86).height(8));
        card.addChild(prog);

        var bottom = new UIElement();
        bottom.layout(l -> l.flexDirection(FlexDirection.ROW).width(86).height(12).gapAll(2));
        if (done) {
            var ok = new Label();
            ok.setText(I18n.get("gui.modern_terminal.mb.card_done"), false);
            ok.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
            ok.layout(l -> l.width(28).heightPercent(100));
            bottom.addChild(ok);
        } else {
            var btn = new Button().setText(I18n.get("gui.modern_terminal.mb.card_submit"), false);
            btn.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
            btn.layout(l -> l.width(28).heightPercent(100));
            btn.setOnClick(e -> {
                // ACTION_ONE submits only this card's block id. ctx.data cannot be null here,
                // because cards are only built from a non-null data's material map.
                TerminalPayloads.sendMbSubmitAction(ctx.data.id, ctx.hatchless, MultiblockBuilder.ACTION_ONE, blockId);
                setMbStatus(ctx, I18n.get("gui.modern_terminal.mb.submitting"));
            });
            bottom.addChild(btn);
        }
        var remain = new Label();
        // When not done, the remaining count is need minus the capped progress; for example, need
        // 8 with 3 submitted shows 5.
        remain.setText(done ? "✓" : I18n.get("gui.modern_terminal.mb.card_remain", need - got), false);
        remain.textStyle(t -> t.textAlignHorizontal(Horizontal.RIGHT).textAlignVertical(Vertical.CENTER));
        remain.layout(l -> l.flexGrow(1).heightPercent(100));
        bottom.addChild(remain);
        card.addChild(bottom);
        return card;
    }

    /** 卡片上的显示名：方块名与 ID 相同时用去掉命名空间的短名兜底（同侧边栏 structName 的思路）。 */
    private static String mbBlockDisplayName(String blockId, @Nullable BlockState rep) {
        // Uses the block's name when a representative state exists, otherwise the raw id. Example:
        // "ns:block" with no state gives "block"; an id without a colon is shown as it is.
        String display = rep != null ? rep.getBlock().getName().getString() : blockId;
        if (display.equals(blockId) && blockId.contains(":")) {
            display = blockId.substring(blockId.indexOf(':') + 1);
        }
        return display;
    }

    private static void redrawMbMaterials(MbCtx ctx, ScrollerView materials) {
        // Every row is removed and rebuilt on each redraw. Unlike the cards, all required blocks
        // are listed here with no paging.
        materials.clearAllScrollViewChildren();
        if (ctx.data == null) return;
        Map<String, Integer> required = ctx.data.materialCounts(!ctx.hatchless);
        Map<String, BlockState> reps = ctx.data.representativeStates(!ctx.hatchless);
        for (var e : required.entrySet()) {
            var row = new UIElement();
            row.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(18).gapAll(4));
            materials.addScrollViewChild(row);

            BlockState rep = reps.get(e.getKey());
            ItemStack icon = rep == null ? ItemStack.EMPTY : MultiblockShapeData.iconForBlock(rep);
            // A state whose icon is an empty stack gets a small placeholder mark, so the count and
            // name columns stay aligned.
            if (!icon.isEmpty()) {
                var slot = new ItemSlot();
                slot.setItem(icon);
                slot.layout(l -> l.width(18).height(18));
                row.addChild(slot);
            } else {
                var noIcon = new Label();
                noIcon.setText("▪", false);
                noIcon.layout(l -> l.width(18).heightPercent(100));
                row.addChild(noIcon);
            }

            int need = e.getValue();
            int got = Math.min(need, ctx.submitted.getOrDefault(e.getKey(), 0));
            var count = new Label();
            // Example: need 8 with 3 submitted shows "×3/8"; once got reaches need it shows the
            // check mark and the total.
            count.setText((got >= need ? "✓ ×" + need : "×" + got + "/" + need), false);
            count.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT).textAlignVertical(Vertical.CENTER));
            count.layout(l -> l.flexGrow(1).heightPercent(100));
            row.addChild(count);

            // 优先方块名；无方块或方块名与 ID 相同时用 ID（去命名空间前缀）兜底
            var idLabel = new Label();
            String display = rep != null ? rep.getBlock().getName().getString() : null;
            if (display == null || display.equals(e.getKey())) {
                display = e.getKey().contains(":") ? e.getKey().substring(e.getKey().indexOf(':') + 1) : e.getKey();
            }
            idLabel.setText(display, false);
            idLabel.textStyle(t -> t.textAlignHorizontal(Horizontal.RIGHT).textAlignVertical(Vertical.CENTER));
            // 名字列固定宽度
            idLabel.layout(l -> l.width(110).heightPercent(100));
            row.addChild(idLabel);
        }
    }

    /**
     * An untranslated key comes back from I18n unchanged, so the id is shortened instead. When
     * there is no colon, indexOf gives -1 and the substring starts at 0, which keeps the whole id.
     */
    private static String structName(MultiblockShapeData data) {
        String translated = I18n.get(data.langKey);
        return translated.equals(data.langKey) ? data.id.substring(data.id.indexOf(':') + 1) : translated;
    }

    private static void selectMultiblock(MbCtx ctx, MultiblockShapeData data, TrackedDummyWorld dummyWorld,
                                         Scene scene, Label name, Label size) {
        // The scene is rebuilt directly rather than through sceneDirty, so the new structure shows
        // immediately. refreshMb then stores the selection, asks for progress and redraws.
        ctx.data = data;
        name.setText(structName(data), false);
        size.setText(I18n.get("gui.modern_terminal.app.multiblock.size",
                data.width(), data.height(), data.length()), false);
        rebuildMbScene(ctx);
        refreshMb(ctx);
    }

    /** 按 ctx.hatchless 清理并重放结构方块，同步 Scene 渲染 core。 */
    private static void rebuildMbScene(MbCtx ctx) {
        // Removes only the positions placed by the previous rebuild, then places the blocks for
        // the current mode. Hatch positions are skipped in hatchless mode.
        if (ctx.data == null || ctx.world == null || ctx.scene == null) return;
        // Only positions from the previous rebuild are reset, so nothing else in the dummy world
        // is touched.
        for (BlockPos p : ctx.sceneBlocks) ctx.world.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        Map<BlockPos, BlockState> visible = new HashMap<>();
        for (var e : ctx.data.localBlocks.entrySet()) {
            if (ctx.hatchless && ctx.data.hatchLocals.contains(e.getKey())) continue;
            visible.put(e.getKey(), e.getValue());
        }
        for (var e : visible.entrySet()) ctx.world.setBlock(e.getKey(), e.getValue(), Block.UPDATE_ALL);
        // The stored set is the key view of this fresh local map, so the next rebuild clears
        // exactly what was placed now, and the scene is given the same positions to render.
        ctx.sceneBlocks = visible.keySet();
        ctx.scene.setRenderedCore(visible.keySet());
    }

    // ===================== 相册 =====================

    /** 当前在看的照片文件名（存于内存，重开 GUI 时回到该照片）。 */
    @Nullable private static String lastAlbumPhoto = null;

    /** 相册：网格展示所有照片，点击放大查看（显示时间+文件名+返回/删除）。 */
    private static UIElement createAlbumContent() {
        var content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).heightPercent(100)
                .gapAll(4).paddingAll(4));

        // One-element arrays let lambdas made inside the rebuild call the rebuild itself and reach
        // the current body element that the viewer replaces.
        UIElement[] pane = {null};
        Runnable[] rebuildRoot = {null};
        rebuildRoot[0] = () -> {
            content.clearAllChildren();
            // Each rebuild reads listPhotos again and discards every child, so refresh, back and
            // delete all show the store's current contents.
            List<String> list = TerminalPhotoStore.listPhotos();

            var toolbar = new UIElement();
            toolbar.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(14).gapAll(4));
            var count = new Label();
            count.setText(I18n.get("gui.modern_terminal.album.count", list.size()), false);
            count.layout(l -> l.flexGrow(1).heightPercent(100));
            toolbar.addChild(count);
            var refresh = new Button()
                    .setText(I18n.get("gui.modern_terminal.album.refresh"), false);
            refresh.layout(l -> l.width(44).height(14));
            refresh.setOnClick(e -> rebuildRoot[0].run());
            toolbar.addChild(refresh);
            content.addChild(toolbar);

            var body = new UIElement();
            body.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).flexGrow(1));
            content.addChild(body);
            pane[0] = body;

            // With no photos, the method returns here and lastAlbumPhoto is left unchanged.
            if (list.isEmpty()) {
                var empty = new Label();
                empty.setText(I18n.get("gui.modern_terminal.album.empty"), false);
                empty.layout(l -> l.alignItems(AlignItems.CENTER).justifyContent(AlignContent.CENTER)
                        .widthPercent(100).heightPercent(100));
                body.addChild(empty);
                return;
            }

            var scroll = new ScrollerView();
            scroll.style(s -> s.backgroundTexture(RECT_DARK));
            scroll.layout(l -> l.widthPercent(100).heightPercent(100));
            body.addChild(scroll);

            var grid = new UIElement();
            grid.layout(l -> l.flexDirection(FlexDirection.ROW).flexWrap(FlexWrap.WRAP).gapAll(6).widthPercent(100));
            scroll.addScrollViewChild(grid);

            for (String name : list) {
                var cell = new Button();
                SpriteTexture photo = SpriteTexture.of(
                        TerminalPhotoStore.texture(name));
                // The same photo texture is used for the normal, hover and pressed states, so a
                // cell looks the same while pressed.
                cell.buttonStyle(s -> s.baseTexture(photo).hoverTexture(photo).pressedTexture(photo));
                cell.noText();
                cell.layout(l -> l.width(96).height(54));
                cell.setOnClick(e -> openPhotoViewer(pane[0], rebuildRoot[0], name));
                grid.addChild(cell);
            }

            // 重建列表时回到上次查看的照片
            if (lastAlbumPhoto != null && list.contains(lastAlbumPhoto)) {
                openPhotoViewer(pane[0], rebuildRoot[0], lastAlbumPhoto);
            } else {
                lastAlbumPhoto = null;
            }
        };
        rebuildRoot[0].run();
        return content;
    }

    /** 打开单张照片的查看视图（展示图 + 右侧日期/文件名/返回/删除）。 */
    private static void openPhotoViewer(UIElement pane, Runnable backToList, String name) {
        // Records the photo for later rebuilds and replaces only the body pane, so the album
        // toolbar with its count and refresh button stays visible.
        lastAlbumPhoto = name;
        pane.clearAllChildren();

        var viewer = new UIElement();
        viewer.style(s -> s.backgroundTexture(RECT_DARK));
        viewer.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).heightPercent(100)
                .gapAll(6).paddingAll(4));
        pane.addChild(viewer);

        var photo = new UIElement();
        photo.style(s -> s.backgroundTexture(SpriteTexture.of(
                TerminalPhotoStore.texture(name))));
        photo.layout(l -> l.flexGrow(1).heightPercent(100));
        viewer.addChild(photo);

        var side = new UIElement();
        side.layout(l -> l.flexDirection(FlexDirection.COLUMN).width(120).heightPercent(100).gapAll(4));
        viewer.addChild(side);

        var date = new Label();
        date.setText(TerminalPhotoStore.displayDate(name), false);
        side.addChild(date);

        var fileName = new Label();
        fileName.setText(name, false);
        fileName.textStyle(t -> t.fontSize(6.3f));
        side.addChild(fileName);

        var back = new Button()
                .setText(I18n.get("gui.modern_terminal.album.back"), false);
        back.layout(l -> l.widthPercent(100).height(16));
        // The memory must be cleared before rebuilding, or the rebuild would see lastAlbumPhoto
        // and reopen this same viewer.
        back.setOnClick(e -> { lastAlbumPhoto = null; backToList.run(); });
        side.addChild(back);

        var delete = new Button()
                .setText(I18n.get("gui.modern_terminal.album.delete"), false);
        delete.layout(l -> l.widthPercent(100).height(16));
        delete.setOnClick(e -> {
            // If the delete fails nothing changes and the viewer stays open; on success the list
            // is rebuilt without the deleted photo.
            if (TerminalPhotoStore.delete(name)) {
                lastAlbumPhoto = null;
                backToList.run();
            }
        });
        side.addChild(delete);
    }

    // ===================== 资源扫描仪雷达 =====================

    private static UIElement createProspectorContent() {
        var content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).heightPercent(100)
                .gapAll(4).paddingAll(4));

        // 顶部工具栏：重新扫描 + 状态文字
        var toolbar = new UIElement();
        toolbar.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(20).gapAll(4));

        var btnRescan = new Button().setText(I18n.get("gui.modern_terminal.app.ore.rescan"), false);
        btnRescan.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnRescan.layout(l -> l.width(64).heightPercent(100));
        btnRescan.setOnClick(e -> {
            // Prerequisites are checked on every press. A blocked reason is stored as the external
            // error that prospectorStatus shows in place of the store's own line. Otherwise the
            // error is cleared, the radius is taken from the prospector item and a new scan is
            // requested.
            String reason = prospectBlockedReason();
            if (reason != null) {
                ProspectClientStore.setExternalError(reason);
                return;
            }
            ProspectClientStore.clearExternalError();
            ProspectClientStore.setRadius(BatteryHelper.prospectRadius(prospector()));
            ProspectClientStore.request();
        });
        toolbar.addChild(btnRescan);

        var status = new Label();
        // Bound to a supplier rather than set once, so the status line reflects later store
        // changes without rebuilding the panel.
        status.bindDataSource(SupplierDataSource.of(() -> Component.literal(prospectorStatus())));
        status.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT).textAlignVertical(Vertical.CENTER));
        status.layout(l -> l.flexGrow(1).heightPercent(100));
        toolbar.addChild(status);
        content.addChild(toolbar);

        // 主体：左地图、右列表
        var body = new UIElement();
        body.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).flexGrow(1).gapAll(4));

        var map = new ProspectorMapElement();
        map.style(s -> s.backgroundTexture(RECT_DARK));
        map.layout(l -> l.flexGrow(1).heightPercent(100));
        body.addChild(map);

        var list = new ProspectorListElement();
        list.style(s -> s.backgroundTexture(RECT_DARK));
        list.layout(l -> l.width(128).heightPercent(100));
        body.addChild(list);

        content.addChild(body);
        return content;
    }

    private static String prospectorStatus() {
        // Example: status "S" with no error and hover "H" gives "S  |  H". With error "E" it gives
        // "E  |  H". With no hover text the separator is left out.
        String base = ProspectClientStore.statusLine();
        String ext = ProspectClientStore.externalError();
        if (ext != null && !ext.isEmpty()) base = ext;
        String hover = ProspectClientStore.hoverText();
        return (hover == null || hover.isEmpty()) ? base : base + "  |  " + hover;
    }

    /** 雷达 app 启动前置条件未满足时返回给玩家的提示；满足则 null。 */
    @Nullable
    private static String prospectBlockedReason() {
        // The prospector is checked before the battery, so when both are missing the player sees
        // the no-prospector message.
        if (BatteryHelper.prospectRadius(prospector()) <= 0) {
            return I18n.get("gui.modern_terminal.app.ore.no_prospector");
        }
        if (BatteryHelper.getCharge(battery()) <= 0) {
            return I18n.get("gui.modern_terminal.app.ore.no_energy");
        }
        return null;
    }

    // ===================== 设置（自定义壁纸） =====================

    /** 设置界面：路径输入 + 浏览 + 应用 + 清空自定义。 */
    private static UIElement createSettingsContent() {
        var content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).heightPercent(100)
                .gapAll(6).paddingAll(8));

        var title = new Label();
        title.setText(I18n.get("gui.modern_terminal.app.settings.wallpaper"), false);
        title.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
        title.layout(l -> l.widthPercent(100).height(12));
        content.addChild(title);

        var hint = new Label();
        hint.setText(I18n.get("gui.modern_terminal.app.settings.wallpaper.hint"), false);
        hint.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
        hint.layout(l -> l.widthPercent(100).height(12));
        content.addChild(hint);

        // 输入行：路径框 + 浏览 + 应用 + 清空自定义
        var row = new UIElement();
        row.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(20).gapAll(4));

        var pathField = new TextField();
        // Prefilled with the current wallpaper path. Apply sends whatever text is in the field,
        // unchanged.
        pathField.setText(WallpaperManager.currentPath());
        pathField.layout(l -> l.flexGrow(1).heightPercent(100));
        row.addChild(pathField);

        var btnBrowse = new Button().setText(I18n.get("gui.modern_terminal.app.settings.wallpaper.browse"), false);
        btnBrowse.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnBrowse.layout(l -> l.width(64).heightPercent(100));
        btnBrowse.setOnClick(e -> openWallpaperPicker(pathField));
        row.addChild(btnBrowse);

        var btnApply = new Button().setText(I18n.get("gui.modern_terminal.app.settings.wallpaper.apply"), false);
        btnApply.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnApply.layout(l -> l.width(48).heightPercent(100));
        btnApply.setOnClick(e -> applyWallpaper(pathField.getText()));
        row.addChild(btnApply);

        var btnClear = new Button().setText(I18n.get("gui.modern_terminal.app.settings.wallpaper.clear"), false);
        btnClear.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnClear.layout(l -> l.width(48).heightPercent(100));
        btnClear.setOnClick(e -> {
            // Clearing also empties the path field and the feedback line, so no earlier error
            // message is left behind.
            WallpaperManager.clear(true);
            pathField.setText("");
            settingsMsg = "";
        });
        row.addChild(btnClear);
        content.addChild(row);

        // 应用结果反馈行
        var result = new Label();
        // Bound to the static settingsMsg, so messages written later from tasks queued by the
        // picker appear on this line.
        result.bindDataSource(SupplierDataSource.of(() -> Component.literal(settingsMsg)));
        result.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT).textAlignVertical(Vertical.CENTER));
        result.layout(l -> l.widthPercent(100).height(12));
        content.addChild(result);

        return content;
    }

    /**
     * 在后台线程打开系统原生文件选择器，不阻塞游戏主线程。
     *
     * <p>选中后回主线程把路径写进 pathField 并立即套用。
     */
    private static void openWallpaperPicker(TextField field) {
        // The tinyfd call blocks until the dialog closes, so it runs on a named daemon thread that
        // will not keep the JVM alive. Every UI change is sent back to the client thread with
        // tell.
        Thread t = new Thread(() -> {
            String picked;
            try {
                ModernTerminalMod.LOGGER.info("[WALLPAPER] 正在打开系统文件选择器 (tinyfd)...");
                picked = pickWithTinyFd();
            } catch (Throwable e) {
                ModernTerminalMod.LOGGER.warn("[WALLPAPER] 文件选择器打开失败", e);
                Minecraft.getInstance().tell(() ->
                        settingsMsg = String.format(I18n.get("gui.modern_terminal.app.settings.wallpaper.picker.failed"), e));
                return;
            }
            // A null result means the dialog was cancelled; it is only logged and the field is
            // left as it was.
            if (picked == null) {
                ModernTerminalMod.LOGGER.info("[WALLPAPER] 用户取消了文件选择");
                return;
            }
            ModernTerminalMod.LOGGER.info("[WALLPAPER] 已选择: {}", picked);
            Minecraft.getInstance().tell(() -> {
                // The field is updated before applying, so it shows the chosen path even if
                // applyWallpaper then reports a failure.
                field.setText(picked);
                applyWallpaper(picked);
            });
        }, "terminal-wallpaper-picker");
        t.setDaemon(true);
        t.start();
    }

    /** 文件选择器的图片扩展名过滤。 */
    private static final String[] IMAGE_FILTERS = {"*.png", "*.jpg", "*.jpeg", "*.bmp", "*.gif", "*.tga"};

    /**
     * LWJGL tinyfd 原生文件选择器。
     *
     * @return 所选图片路径；取消返回 null
     */
    @Nullable
    private static String pickWithTinyFd() {
        // The filter strings and the pointer buffer are allocated on this thread's LWJGL memory
        // stack and are freed when the try block exits, after the dialog has returned.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(IMAGE_FILTERS.length);
            for (String f : IMAGE_FILTERS) filters.put(stack.UTF8(f));
            // flip sets the buffer's limit to the number of filters written, so the dialog
            // receives exactly those patterns.
            filters.flip();
            // The last argument false allows only a single file to be selected, so one path or
            // null is returned.
            return TinyFileDialogs.tinyfd_openFileDialog(
                    I18n.get("gui.modern_terminal.app.settings.wallpaper.picker.title"),
                    pickerStartDir(), filters, "Image (png/jpg/bmp/gif/tga)", false);
        }
    }

    /** 选择器起始目录：当前壁纸所在目录，否则用户的 ~/Pictures，再不行用 home。 */
    @Nullable
    private static String pickerStartDir() {
        String current = WallpaperManager.currentPath();
        // Example: a current path whose parent directory exists returns that directory. A path
        // string Path.of rejects throws InvalidPathException and falls through to the defaults.
        // With no usable home property, null is passed as the dialog's default path.
        if (!current.isBlank()) {
            try {
                Path parent = Path.of(current).getParent();
                if (parent != null && Files.isDirectory(parent)) return parent.toString();
            } catch (InvalidPathException ignored) { /* 坏路径 → 走默认 */ }
        }
        String home = System.getProperty("user.home");
        if (home == null || home.isBlank()) return null;
        Path pictures = Path.of(home, "Pictures");
        return Files.isDirectory(pictures) ? pictures.toString() : home;
    }

    /** 校验并应用；成败反馈到 settingsMsg 那一行。 */
    private static void applyWallpaper(String path) {
        // A failed apply writes a formatted message that includes WallpaperManager.lastError;
        // success clears the line.
        boolean ok = WallpaperManager.apply(path, true);
        settingsMsg = ok ? "" : String.format(I18n.get("gui.modern_terminal.app.settings.wallpaper.failed"),
                WallpaperManager.lastError());
    }

    // ===================== 用户 / 设备 =====================

    /** 用户标签页：玩家名与设备名。 */
    private static UIElement createUserContent() {
        // The name is empty when there is no local player; both labels are filled once, when the
        // tab is built.
        String playerName = Minecraft.getInstance().player == null
                ? "" : Minecraft.getInstance().player.getGameProfile().getName();
        var content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).heightPercent(100)
                .gapAll(6).paddingAll(8));

        var nameLabel = new Label();
        nameLabel.setText(I18n.get("gui.modern_terminal.app.user.name") + ": " + playerName, false);
        nameLabel.layout(l -> l.widthPercent(100).height(12));
        content.addChild(nameLabel);

        // 设备名按本地化格式带上玩家名。
        var deviceLabel = new Label();
        // The localized device pattern is filled with the player name through String.format.
        deviceLabel.setText(I18n.get("gui.modern_terminal.app.user.device") + ": "
                + String.format(I18n.get("gui.modern_terminal.app.user.device.value"), playerName), false);
        deviceLabel.layout(l -> l.widthPercent(100).height(12));
        content.addChild(deviceLabel);
        return content;
    }

    // ===================== 能量管理 =====================

    /** 能量管理 app：左侧电池状态，右侧耗电应用列表。 */
    private static UIElement createEnergyContent() {
        // The battery stack is read once when the tab is built. The icon and name use this
        // snapshot, while the value label and the bar call battery() again each time they update
        // or draw.
        ItemStack bat = battery();
        var content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).heightPercent(100)
                .gapAll(8).paddingAll(8));

        // 左：电池
        var left = new UIElement();
        left.style(s -> s.backgroundTexture(RECT_DARK));
        left.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(50).heightPercent(100)
                .gapAll(6).paddingAll(8).alignItems(AlignItems.CENTER));
        var leftTitle = new Label();
        leftTitle.setText(I18n.get("gui.modern_terminal.app.energy.left_title"), false);
        leftTitle.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        leftTitle.layout(l -> l.widthPercent(100).height(12));
        left.addChild(leftTitle);

        var batteryIcon = new UIElement();
        batteryIcon.layout(l -> l.width(32).height(32));
        if (!bat.isEmpty()) {
            batteryIcon.style(s -> s.backgroundTexture(new ItemStackTexture(bat)));
        } else {
            batteryIcon.style(s -> s.backgroundTexture(RECT_DARK));
        }
        left.addChild(batteryIcon);

        var batteryName = new Label();
        batteryName.bindDataSource(SupplierDataSource.of(() -> Component.literal(
                bat.isEmpty() ? I18n.get("gui.modern_terminal.app.energy.no_battery") : bat.getHoverName().getString())));
        batteryName.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        batteryName.layout(l -> l.widthPercent(100).height(12));
        left.addChild(batteryName);

        var batteryValue = new Label();
        batteryValue.bindDataSource(SupplierDataSource.of(() -> Component.literal(energyValueText())));
        batteryValue.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        batteryValue.layout(l -> l.widthPercent(100).height(12));
        left.addChild(batteryValue);

        var bar = new UIElement() {
            @Override
            public void drawBackgroundAdditional(GUIContext ctx) {
                // Example: width 50, charge 300 and max 1000 give fill = 50*300/1000 = 15,
                // computed in long arithmetic. Since 300 > 1000/4 = 250, the first color is used;
                // at 250 or below the second. With max 0, only the background is drawn.
                int x = (int) getPositionX();
                int y = (int) getPositionY();
                int w = (int) getSizeWidth();
                int h = (int) getSizeHeight();
                ctx.graphics.fill(x, y, x + w, y + h, 0xFF1A1A1F);
                ItemStack cur = battery();
                long max = BatteryHelper.maxCharge(cur);
                if (max > 0L) {
                    long now = BatteryHelper.getCharge(cur);
                    int fill = (int) (w * now / max);
                    int color = now > max / 4L ? 0xFF6EE0A0 : 0xFFE06E6E;
                    ctx.graphics.fill(x, y, x + fill, y + h, color);
                }
                super.drawBackgroundAdditional(ctx);
            }
        };
        bar.layout(l -> l.width(50).height(8));
        left.addChild(bar);
        content.addChild(left);

        // 右：需要电力的应用列表
        var right = new UIElement();
        right.style(s -> s.backgroundTexture(RECT_DARK));
        right.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(50).heightPercent(100)
                .gapAll(4).paddingAll(8));
        var rightTitle = new Label();
        rightTitle.setText(I18n.get("gui.modern_terminal.app.energy.right_title"), false);
        rightTitle.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
        rightTitle.layout(l -> l.widthPercent(100).height(12));
        right.addChild(rightTitle);

        // Availability is computed once, when the tab opens. The multiblock and machine rows pass
        // zero drain and false, so they always show the idle text in the unavailable color.
        right.addChild(energyAppRow(Items.DEEPSLATE_IRON_ORE, I18n.get("gui.modern_terminal.app.ore"), TerminalPayloads.PROSPECT_DRAIN_EU,
                BatteryHelper.prospectRadius(prospector()) > 0 && BatteryHelper.getCharge(battery()) > 0L));
        right.addChild(energyAppRow(Blocks.OBSERVER, I18n.get("gui.modern_terminal.app.mbcamera"), TerminalPayloads.MB_CAMERA_DRAIN_EU,
                hasGtmTerminal() && BatteryHelper.getCharge(battery()) > 0L));
        right.addChild(energyAppRow(Blocks.BRICKS, I18n.get("gui.modern_terminal.app.multiblock"), 0, false));
        right.addChild(energyAppRow(Blocks.FURNACE, I18n.get("gui.modern_terminal.app.machine"), 0, false));
        content.addChild(right);
        return content;
    }

    private static String energyValueText() {
        // Example: charge 750 and max 1000 give 75 percent, using long division that truncates. A
        // stack with max 0 or less shows the no-battery text, which avoids dividing by zero.
        ItemStack bat = battery();
        long max = BatteryHelper.maxCharge(bat);
        if (max <= 0L) return I18n.get("gui.modern_terminal.energy.no_battery");
        long cur = BatteryHelper.getCharge(bat);
        return String.format(I18n.get("gui.modern_terminal.energy.value"), cur, max, (int) (100L * cur / max));
    }

    private static UIElement energyAppRow(ItemLike icon, String name, int drainPerSec, boolean available) {
        var row = new UIElement();
        row.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(16).gapAll(4).alignItems(AlignItems.CENTER));

        var ic = new UIElement();
        ic.layout(l -> l.width(14).height(14));
        ic.style(s -> s.backgroundTexture(new ItemStackTexture(new ItemStack(icon.asItem()))));
        row.addChild(ic);

        var nameLabel = new Label();
        nameLabel.setText(name, false);
        nameLabel.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT));
        nameLabel.layout(l -> l.flexGrow(1).height(12));
        row.addChild(nameLabel);

        var drainLabel = new Label();
        // Any positive drain is shown as an EU/s figure; zero or less shows the localized idle
        // text.
        String text = drainPerSec > 0 ? String.format("%d EU/s", drainPerSec) : I18n.get("gui.modern_terminal.app.energy.idle");
        int color = available ? 0xFF6EE0A0 : 0xFF808088;
        drainLabel.setText(Component.literal(text).withStyle(s -> s.withColor(color)));
        drainLabel.textStyle(t -> t.textAlignHorizontal(Horizontal.RIGHT));
        drainLabel.layout(l -> l.width(48).height(12));
        row.addChild(drainLabel);
        return row;
    }

    // ===================== MCEF 浏览器 =====================

    /** 上次浏览器的当前地址。 */
    private static String lastBrowserUrl = DEFAULT_BROWSER_URL;

    /**
     * 浏览器内容区：工具栏（地址输入 + Go + 系统浏览器）+ MCEF 渲染视口 + 提示行。
     */
    private static UIElement createBrowserContent(String startUrl) {
        var content = new UIElement();
        content.layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).heightPercent(100)
                .gapAll(4).paddingAll(4));

        // 工具栏
        var toolbar = new UIElement();
        toolbar.layout(l -> l.flexDirection(FlexDirection.ROW).widthPercent(100).height(20).gapAll(4));

        var urlField = new TextField();
        urlField.setText(startUrl);
        urlField.layout(l -> l.flexGrow(1).heightPercent(100));
        toolbar.addChild(urlField);

        var btnGo = new Button().setText(I18n.get("gui.modern_terminal.app.browser.go"), false);
        btnGo.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnGo.layout(l -> l.width(40).heightPercent(100));
        toolbar.addChild(btnGo);

        var btnSystem = new Button().setText(I18n.get("gui.modern_terminal.app.browser.system"), false);
        btnSystem.textStyle(t -> t.textAlignHorizontal(Horizontal.CENTER));
        btnSystem.layout(l -> l.width(64).heightPercent(100));
        btnSystem.setOnClick(e -> openSystemBrowser(urlField.getText()));
        toolbar.addChild(btnSystem);
        content.addChild(toolbar);

        // MCEF 渲染视口
        var view = new BrowserElement(startUrl);
        // Keeps lastBrowserUrl and the address field in step with in-page navigation. The field is
        // written only when its text differs.
        view.setOnAddressChange(u -> { lastBrowserUrl = u; if (!u.equals(urlField.getText())) urlField.setText(u); });
        view.layout(l -> l.widthPercent(100).flexGrow(1));
        // The typed text is recorded as the last URL before navigation, so a new browser tab
        // starts there even if the page never reports an address change.
        btnGo.setOnClick(e -> { lastBrowserUrl = urlField.getText(); view.navigate(urlField.getText()); });
        // The view is registered twice: openBrowsers lets onScreenClosing dispose it, and
        // lastCreatedBrowser lets the caller claim it as the tab's close cleanup.
        openBrowsers.add(view);
        lastCreatedBrowser = view;
        content.addChild(view);

        // 提示栏：MCEF 不可用时是错误说明；可用时显示浏览器诊断状态
        var hint = new Label();
        // Bound to a supplier, so the line switches between the MCEF error text and the view's
        // debug state as either changes.
        hint.bindDataSource(SupplierDataSource.of(() -> Component.literal(
                browserDebugLine(view))));
        hint.textStyle(t -> t.textAlignHorizontal(Horizontal.LEFT).textAlignVertical(Vertical.CENTER));
        hint.layout(l -> l.widthPercent(100).height(12));
        content.addChild(hint);
        return content;
    }

    /** 工具栏下方提示行：MCEF 不可用时是错误说明；可用时显示浏览器诊断状态。 */
    private static String browserDebugLine(BrowserElement view) {
        if (!McefBridge.isAvailable()) return I18n.get("gui.modern_terminal.app.browser.no_mcef");
        return view.debugState();
    }

    /** 用系统默认浏览器打开当前地址。 */
    private static void openSystemBrowser(String raw) {
        try {
            Util.getPlatform().openUri(BrowserElement.normalize(raw));
        } catch (Throwable t) {
            // 打开失败时静默忽略，不让坏地址搞崩 GUI
        }
    }

    private static void disposeBrowser(BrowserElement b) {
        // Disposes the view, then drops it from openBrowsers so a later disposeAllBrowsers does
        // not dispose it again.
        b.dispose();
        openBrowsers.remove(b);
    }

    private static void disposeAllBrowsers() {
        // Iterates over a copy and then clears the list; the tabs' own close callbacks are not run
        // here.
        for (BrowserElement b : List.copyOf(openBrowsers)) b.dispose();
        openBrowsers.clear();
    }

    /**
     * Both accessors turn a null stack into ItemStack.EMPTY, so BatteryHelper calls and isEmpty
     * checks here never receive null.
     */
    private static ItemStack battery() { ItemStack s = TerminalDeviceHandler.clientBattery(); return s == null ? ItemStack.EMPTY : s; }
    private static ItemStack prospector() { ItemStack s = TerminalDeviceHandler.clientProspector(); return s == null ? ItemStack.EMPTY : s; }
    /** 客户端设备处理器未注册时返回 false。 */
    private static boolean hasGtmTerminal() {
        TerminalDeviceHandler h = TerminalDeviceHandler.client();
        return h != null && h.hasGtmTerminal();
    }
}
