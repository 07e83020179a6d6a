// Stand-in for Minecraft's client: player, level, screens, task queue, renderers.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    @Nullable public HitResult hitResult;
    public final Font font = new Font();
    public final Options options = new Options();
    public final File gameDirectory;
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Stand-in: the host makes the client; it becomes the instance. */
    public Minecraft(File gameDirectory, Window window) {
        this.gameDirectory = gameDirectory;
        this.window = window;
        this.mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
        instance = this;
    }
    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }

    public void setScreen(@Nullable Screen next) {
        if (next != null) {
            ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next));
            if (opening.isCanceled()) return;
            next = opening.getNewScreen();
        }
        if (screen != null) { NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen)); screen.removed(); }
        // Unlike the game, the new screen is not initialised, and null is stored as is, with no
        // title or death screen put in its place.
        screen = next;
    }
    public void tell(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued so far; tasks they queue wait for the next call. */
    public void runAllTasks() {
        // The game polls until the queue is empty, so tasks queued meanwhile run too; here only
        // the tasks present at the start run.
        for (int n = tasks.size(); n > 0; n--) {
            Runnable r = tasks.poll();
            if (r == null) return;
            r.run();
        }
    }
    public TextureManager getTextureManager() { return textureManager; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
}
