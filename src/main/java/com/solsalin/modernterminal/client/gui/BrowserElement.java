/*
 * Embeds a web page through McefBridge. The constructor normalizes the start URL and takes a
 * texture name from a static counter. Only when a browser was created does it wire the address
 * callback and forward mouse, key and typed-character events, with positions converted from GUI
 * units to window pixels. Each background draw resizes the browser when its pixel size changed,
 * registers a PageTexture on the first draw, and stretches that texture over the element. After
 * dispose, drawing stops and navigate only records the address.
 */
package com.solsalin.modernterminal.client.gui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A web page inside the terminal (MCEF through {@link McefBridge}). Draws the page's texture over
 * the element, keeps the browser at the element's size in window pixels, and passes mouse and
 * keys to the page. Without MCEF it is an empty element.
 */
public class BrowserElement extends UIElement {

    /**
     * Gives each element a distinct texture path (browser/0, browser/1, ...); it is never reset.
     */
    private static int nextId;

    /**
     * Null without MCEF or when creation failed; then no input listeners are added and the methods
     * that would reach McefBridge return early.
     */
    @Nullable private final Object browser;
    private final ResourceLocation textureLoc;
    private String url;
    @Nullable private Consumer<String> onAddressChange;
    private boolean textureRegistered;
    private boolean disposed;
    /**
     * -1 until the first draw, so the first real size always counts as a change and triggers a
     * resize.
     */
    private int pixelW = -1;
    private int pixelH = -1;

    public BrowserElement(String startUrl) {
        url = normalize(startUrl);
        textureLoc = ResourceLocation.fromNamespaceAndPath("modern_terminal", "browser/" + nextId++);
        browser = McefBridge.isAvailable() ? McefBridge.create(url) : null;
        if (browser == null) return;
        // Keeps url in step with the page and forwards it to the listener from setOnAddressChange,
        // read at call time so a listener set after construction still gets it.
        McefBridge.onAddressChange(browser, u -> {
            url = u;
            if (onAddressChange != null) onAddressChange.accept(u);
        });
        addEventListener("mouseDown", e -> {
            focus();
            McefBridge.focus(browser, true);
            // Positions are made relative to the element's top-left and then scaled, e.g. a click
            // 10 GUI units in at scale 2 is sent as x = 20.
            McefBridge.mousePress(browser, px(e.x - getPositionX()), px(e.y - getPositionY()), e.button);
        });
        addEventListener("mouseUp", e -> McefBridge.mouseRelease(browser, px(e.x - getPositionX()), px(e.y - getPositionY()), e.button));
        addEventListener("mouseMove", e -> McefBridge.mouseMove(browser, px(e.x - getPositionX()), px(e.y - getPositionY())));
        addEventListener("mouseWheel", e -> McefBridge.mouseWheel(browser, px(e.x - getPositionX()), px(e.y - getPositionY()), e.deltaY));
        addEventListener("keyDown", e -> McefBridge.keyPress(browser, e.keyCode, e.scanCode, e.modifiers));
        addEventListener("keyUp", e -> McefBridge.keyRelease(browser, e.keyCode, e.scanCode, e.modifiers));
        addEventListener("charTyped", this::typed);
    }

    /** Text with a scheme ("://" or "about:") is kept; anything else gets https://. */
    public static String normalize(@Nullable String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) return "about:blank";
        return s.contains("://") || s.startsWith("about:") ? s : "https://" + s;
    }

    public void navigate(String target) {
        url = normalize(target);
        if (browser != null && !disposed) McefBridge.load(browser, url);
    }

    public void setOnAddressChange(@Nullable Consumer<String> listener) { onAddressChange = listener; }

    /** Closes the browser and frees its texture name; later calls do nothing. */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        if (browser != null) McefBridge.close(browser);
        // Released only if a draw registered it; the GL texture itself stays MCEF's.
        if (textureRegistered) Minecraft.getInstance().getTextureManager().release(textureLoc);
    }

    /** One short line for the status bar. */
    public String debugState() {
        if (browser == null) return "no browser";
        if (disposed) return "closed";
        // Prefers the browser's live address and falls back to the last known url when that is
        // null or empty.
        String live = McefBridge.url(browser);
        return (live == null || live.isEmpty() ? url : live) + "  " + pixelW + "x" + pixelH;
    }

    @Override
    public void drawBackgroundAdditional(GUIContext ctx) {
        super.drawBackgroundAdditional(ctx);
        if (browser == null || disposed) return;
        int w = (int) getSizeWidth();
        int h = (int) getSizeHeight();
        if (w <= 0 || h <= 0) return;
        // At least one pixel, so the browser is never resized to zero.
        int pw = Math.max(1, px(w));
        int ph = Math.max(1, px(h));
        // Resizing only on a change avoids a resize call on every frame.
        if (pw != pixelW || ph != pixelH) {
            pixelW = pw;
            pixelH = ph;
            McefBridge.resize(browser, pw, ph);
        }
        if (!textureRegistered) {
            Minecraft.getInstance().getTextureManager().register(textureLoc, new PageTexture(browser));
            textureRegistered = true;
        }
        // The whole pw x ph page is drawn into w x h GUI units, e.g. a 200x100 element at scale 2
        // reads a 400x200 page.
        ctx.graphics.blit(textureLoc, (int) getPositionX(), (int) getPositionY(), w, h, 0, 0, pw, ph, pw, ph);
    }

    private void typed(UIEvent e) {
        // Only BMP code points fit in a char; supplementary ones such as emoji are dropped.
        if (Character.isBmpCodePoint(e.codePoint)) McefBridge.keyTyped(browser, (char) e.codePoint, e.modifiers);
    }

    /** GUI units to window pixels, the browser's own resolution. */
    private static int px(double gui) {
        var window = Minecraft.getInstance().getWindow();
        // Window pixels per GUI unit, e.g. 1920 / 960 = 2; a zero scaled width would divide by
        // zero, so 1 is used.
        double scale = window.getGuiScaledWidth() > 0 ? (double) window.getWidth() / window.getGuiScaledWidth() : 1;
        return (int) Math.round(gui * scale);
    }

    /** MCEF's own GL texture under a name; the id belongs to MCEF, so it is never deleted here. */
    private static final class PageTexture extends AbstractTexture {
        private final Object browser;

        PageTexture(Object browser) { this.browser = browser; }

        /**
         * Asks MCEF for the id on each call instead of storing one.
         */
        @Override
        public int getId() { return McefBridge.textureId(browser); }

        /**
         * Nothing to load; the pixels come from MCEF's renderer.
         */
        @Override
        public void load(ResourceManager manager) {}

        @Override
        public void releaseId() {}

        @Override
        public void close() {}
    }
}
