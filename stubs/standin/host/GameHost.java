// Stand-in for the game itself (the host's part): loads the mod as NeoForge does, runs one world with a server and a
// client player, and plays the user's controls for the start command and the tests.
package standin.host;

import com.gregtechceu.gtceu.GTCEu;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

public final class GameHost {
    public static final List<String> DEFAULT_MODS = List.of("modern_terminal", "ldlib2", "gtceu", "mcef");
    private static final List<ResourceLocation> HUD_LAYERS =
            List.of(VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR, VanillaGuiLayers.CHAT);

    public final Path gameDir;
    public final ServerLevel serverLevel;
    public final ClientLevel clientLevel;
    public final ServerPlayer serverPlayer;
    public final LocalPlayer clientPlayer;
    public final Minecraft mc;
    private final List<String> mods;

    private GameHost(Path gameDir, List<String> mods) {
        this.gameDir = gameDir;
        this.mods = mods;
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        ModList.setLoaded(mods);
        FMLPaths.setup(gameDir);
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // One world, single-player style: the client level sees the server's blocks.
        serverLevel = new ServerLevel();
        clientLevel = new ClientLevel(serverLevel);
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        serverPlayer = new ServerPlayer(serverLevel, profile);
        serverPlayer.connection = new ServerGamePacketListenerImpl();
        clientPlayer = new LocalPlayer(clientLevel, profile);
        for (Player p : List.<Player>of(serverPlayer, clientPlayer)) {
            p.setPos(8.5, 64, 8.5);
            p.setYRot(180); // facing north
        }
        for (int x = 7; x <= 9; x++)
            for (int z = 7; z <= 9; z++) serverLevel.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);

        mc = new Minecraft(gameDir.toFile(), new Window(1L, 1708, 960, 2));
        mc.player = clientPlayer;
        mc.level = clientLevel;
        aim(null);
        PacketDistributor.serverPlayer = serverPlayer;
        PayloadRegistrar.PAYLOADS.clear();
        loadMod();
    }

    public static GameHost start() {
        try {
            return start(Files.createTempDirectory("game"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the game in that directory with those mods loaded (the default four when none are named). */
    public static GameHost start(Path gameDir, String... mods) {
        return new GameHost(gameDir, mods.length == 0 ? DEFAULT_MODS : List.of(mods));
    }

    /** Logs out and starts again on the same game dir and mods; the player's inventory is carried over. */
    public GameHost restart() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.setScreen(null);
        serverPlayer.connection = null;
        GameHost next = new GameHost(gameDir, mods);
        // Only the inventory carries over; the game would save and reload the world and player
        // data.
        copyInventory(serverPlayer.getInventory(), next.serverPlayer.getInventory());
        next.syncInventory();
        return next;
    }

    // ---- loading the mod as NeoForge does

    private void loadMod() {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ClassLoader cl = GameHost.class.getClassLoader();
        List<Class<?>> found = new ArrayList<>();
        try {
            for (String name : ModScanner.annotatedClasses(cl, Mod.class, EventBusSubscriber.class))
                found.add(Class.forName(name, false, cl));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Scanning the mod failed", e);
        }
        Class<?> modClass = found.stream().filter(c -> {
            Mod m = c.getAnnotation(Mod.class);
            return m != null && (m.dist().length == 0 || List.of(m.dist()).contains(Dist.CLIENT));
        }).findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class beside META-INF/neoforge.mods.toml"));
        String modId = modClass.getAnnotation(Mod.class).value();
        String pkg = modClass.getPackageName() + ".";

        if (ModList.get().isLoaded("gtceu")) GTCEu.init(); // GTM registers its content before the mod's registration
        construct(modClass, modBus, new ModContainer());
        for (Class<?> c : found) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            // The package prefix test has no counterpart in NeoForge, which picks subscribers by
            // dist and mod id alone.
            if (s == null || !c.getName().startsWith(pkg) || !List.of(s.value()).contains(Dist.CLIENT)) continue;
            if (!(s.modid().isEmpty() ? modId : s.modid()).equals(modId)) continue;
            (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        // Only the item registry gets a RegisterEvent here; NeoForge posts one for every registry,
        // so entries for other registries are never added.
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterPayloadHandlersEvent());
        // Both setup events run on the calling thread one after the other; NeoForge dispatches
        // these lifecycle events to worker threads in parallel.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = Dist.CLIENT;
            else throw new IllegalStateException("Cannot pass a " + types[i].getName() + " to " + ctor);
        }
        try {
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the world and the player

    public void hold(ItemStack stack) {
        serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
        syncInventory();
    }

    public void give(ItemStack stack) {
        serverPlayer.getInventory().add(stack);
        syncInventory();
    }

    public void setBlock(BlockPos pos, BlockState state) { serverLevel.setBlock(pos, state, 3); }

    /** Right-click with the main hand: the server uses the item, as the game does. */
    public InteractionResult useItem() {
        ItemStack stack = serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        InteractionResultHolder<ItemStack> r = stack.getItem().use(serverLevel, serverPlayer, InteractionHand.MAIN_HAND);
        if (r.getObject() != stack) serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, r.getObject());
        syncInventory();
        return r.getResult();
    }

    /** Where the crosshair points: a block (hit on the face towards the player), or nothing. */
    public void aim(BlockPos pos) {
        // The hit result is set outright; the game recomputes it every frame by ray-casting from
        // the camera.
        mc.hitResult = pos == null
                ? BlockHitResult.miss(clientPlayer.getEyePosition(), clientPlayer.getDirection(), clientPlayer.blockPosition())
                : new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
                        clientPlayer.getDirection().getOpposite(), pos, false);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /**
     * Server and client tick in one call on one thread; the game runs the integrated server on a
     * thread of its own.
     */
    public void tick() {
        serverLevel.tickTime();
        clientLevel.tickTime();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        syncInventory();
        if (mc.screen instanceof ModularUIScreen s) s.syncSlots();

        mc.runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (mc.screen != null) drawScreen(); // the game draws a frame every tick
    }

    /** The game sends the server inventory to the client after each tick. */
    private void syncInventory() { copyInventory(serverPlayer.getInventory(), clientPlayer.getInventory()); }

    /**
     * Every stack is copied on each call; the game sends only changed slots over the network.
     */
    private static void copyInventory(Inventory from, Inventory to) {
        for (int i = 0; i < from.items.size(); i++) to.items.set(i, from.items.get(i).copy());
        for (int i = 0; i < from.offhand.size(); i++) to.offhand.set(i, from.offhand.get(i).copy());
        to.selected = from.selected;
    }

    public List<String> chat() {
        return mc.gui.getChat().messages.stream().map(Component::getString).toList();
    }

    // ---- keys and mouse

    public void pressKey(int key) {
        GLFW.setKey(key, true);
        if (key == GLFW.GLFW_KEY_ESCAPE) mc.setScreen(mc.screen == null ? new PauseScreen(true) : null);
        else keyEvent("keyDown", key);
    }

    public void releaseKey(int key) {
        GLFW.setKey(key, false);
        if (key != GLFW.GLFW_KEY_ESCAPE) keyEvent("keyUp", key);
    }

    /** Press, one tick (the game polls held keys once a tick), release. */
    public void tapKey(int key) {
        pressKey(key);
        tick();
        releaseKey(key);
    }

    private UIElement focused() { return mc.screen instanceof ModularUIScreen s ? s.ui.getFocused() : null; }

    private void keyEvent(String type, int key) {
        UIElement target = focused();
        if (target == null) return;
        UIEvent e = event(type, target);
        e.keyCode = key;
        target.fireEvent(e);
    }

    public void typeInto(TextField field, String text) {
        field.focus();
        field.setText("");
        typeTo(field, text);
    }

    private static void typeTo(UIElement target, String text) {
        text.codePoints().forEach(cp -> {
            UIEvent e = event("charTyped", target);
            e.codePoint = cp;
            target.fireEvent(e);
        });
    }

    /** A mouse button in the world (no screen open); true when a listener cancelled it. */
    public boolean mouseButton(int button) {
        if (mc.screen != null) return false;
        // Only the Pre event is posted, with no modifiers; NeoForge also posts MouseButton.Post
        // once the game has handled the click.
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_PRESS, 0)).isCanceled();
    }

    // ---- the open screen

    public Screen screen() { return mc.screen; }

    /** Displayed elements of the open screen whose text contains {@code text}, in tree order. */
    public List<UIElement> findAll(String text) {
        List<UIElement> out = new ArrayList<>();
        if (mc.screen instanceof ModularUIScreen s) collect(s.ui.getRoot(), text, out);
        return out;
    }

    private static void collect(UIElement e, String text, List<UIElement> out) {
        if (!e.isDisplayed()) return;
        String t = e.text();
        if (t != null && t.contains(text)) out.add(e);
        for (UIElement c : e.visibleChildren()) collect(c, text, out);
    }

    /** The element reading exactly {@code text}, else the first containing it; null if none. */
    public UIElement find(String text) {
        List<UIElement> all = findAll(text);
        return all.stream().filter(e -> e.text().equals(text)).findFirst().orElse(all.isEmpty() ? null : all.get(0));
    }

    public void click(String text) {
        UIElement e = find(text);
        if (e == null) throw new IllegalArgumentException("Nothing on screen reads \"" + text + "\":\n" + screenText());
        click(e);
    }

    public void click(UIElement e) {
        click(e, e.getPositionX() + e.getSizeWidth() / 2, e.getPositionY() + e.getSizeHeight() / 2, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    public void click(UIElement e, float x, float y, int button) {
        e.focus();
        for (String type : List.of("mouseDown", "mouseUp", "mouseClick")) {
            UIEvent ev = event(type, e);
            ev.x = x;
            ev.y = y;
            ev.button = button;
            e.fireEvent(ev);
        }
    }

    public void moveMouse(UIElement e, float x, float y) {
        UIEvent ev = event("mouseMove", e);
        ev.x = x;
        ev.y = y;
        e.fireEvent(ev);
    }

    private static UIEvent event(String type, UIElement target) {
        UIEvent e = new UIEvent();
        e.type = type;
        e.target = target;
        return e;
    }

    /**
     * Swaps an inventory slot with the open menu's {@code deviceSlot}-th bound item slot on the server, as a click
     * in a container menu does, then syncs both sides.
     */
    public void moveToSlot(int inventorySlot, int deviceSlot) {
        if (!(mc.screen instanceof ModularUIScreen s)) throw new IllegalStateException("No menu is open");
        List<ItemSlot> slots = new ArrayList<>();
        boundSlots(s.serverUI.getRoot(), slots);
        ItemSlot slot = slots.get(deviceSlot);
        Inventory inv = serverPlayer.getInventory();
        ItemStack taken = inv.getItem(inventorySlot);
        ItemStack old = slot.getHandler().getStackInSlot(slot.getSlotIndex()).copy();
        // The swap writes the server inventory and slot handler directly, skipping the game's menu
        // click handling such as slot validity and stack limits.
        inv.setItem(inventorySlot, old);
        slot.getHandler().setStackInSlot(slot.getSlotIndex(), taken);
        syncInventory();
        s.syncSlots();
    }

    private static void boundSlots(UIElement e, List<ItemSlot> out) {
        if (e instanceof ItemSlot s && s.getHandler() != null) out.add(s);
        for (UIElement c : e.getChildren()) boundSlots(c, out);
    }

    /** Visible texts of the open screen, one per line. */
    public String screenText() {
        if (!(mc.screen instanceof ModularUIScreen)) return mc.screen == null ? "" : mc.screen.getTitle().getString();
        return String.join("\n", findAll("").stream().map(UIElement::text).filter(t -> !t.isEmpty()).toList());
    }

    // ---- frames into the recording stand-ins

    private GuiGraphics newGraphics() {
        return new GuiGraphics(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    public GuiGraphics drawScreen() {
        GuiGraphics g = newGraphics();
        if (mc.screen instanceof ModularUIScreen s) s.ui.getRoot().drawInBackground(new GUIContext(g, 0, 0, 0));
        return g;
    }

    public GuiGraphics drawHud() {
        GuiGraphics g = newGraphics();
        if (mc.options.hideGui) return g; // F1: the game draws no HUD layers
        for (ResourceLocation layer : HUD_LAYERS) {
            // Nothing is drawn between Pre and Post and only three layers are posted; the game
            // draws each layer's content between its two events.
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, g));
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer, g));
        }
        return g;
    }

    /** One world frame: the blocks mods drew after the translucent blocks, at the world positions their offsets from the camera give. */
    public List<BlockRenderDispatcher.Rendered> drawWorld() {
        List<BlockRenderDispatcher.Rendered> rendered = mc.getBlockRenderer().rendered;
        rendered.clear();
        Camera camera = mc.gameRenderer.getMainCamera();
        // Only this stage is posted, with a fresh pose stack; NeoForge posts each stage of the
        // frame in turn.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), camera));
        Vec3 c = camera.getPosition();
        return rendered.stream().map(r -> new BlockRenderDispatcher.Rendered(r.state(),
                Math.round(r.x() + c.x), Math.round(r.y() + c.y), Math.round(r.z() + c.z))).toList();
    }
}
