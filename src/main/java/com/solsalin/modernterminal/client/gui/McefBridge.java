package com.solsalin.modernterminal.client.gui;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.solsalin.modernterminal.ModernTerminalMod;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.cef.handler.CefLifeSpanHandlerAdapter;

/**
 * Every MCEF reference of the terminal sits in this file, so the terminal loads without MCEF.
 * MCEF's classes are only touched from the nested {@link Cef}, which the JVM loads on first use,
 * after {@link #isAvailable()} has seen the mod loaded. Browsers are passed around as plain Objects.
 * CEF calls back on its own thread; callbacks are handed to the game thread with Minecraft.tell.
 */
public final class McefBridge {

    /**
     * Set after the first LinkageError. From then on MCEF is never tried again this run.
     */
    private static boolean broken;
    /**
     * Set only after a successful install. After a failure, the next create tries again.
     */
    private static boolean handlersInstalled;
    /**
     * volatile because it is written on the game thread and read on CEF's thread in onBeforePopup.
     */
    @Nullable private static volatile Consumer<String> popupListener;
    /**
     * Keyed by object identity and read from CEF's thread, hence the synchronized wrapper. Lookups
     * use the CefBrowser that CEF passes back, so it must be the same object that create returned.
     */
    private static final Map<Object, Consumer<String>> addressListeners =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private McefBridge() {}

    /** MCEF is loaded, links, and has finished its start-up. */
    public static boolean isAvailable() {
        // The mod check comes first, so Cef and MCEF's classes are never loaded without MCEF.
        if (broken || !ModList.get().isLoaded("mcef")) return false;
        try {
            // false until MCEF has finished starting. Later calls check again.
            return Cef.ready();
        } catch (LinkageError e) {
            broken = true;
            ModernTerminalMod.LOGGER.warn("[MCEF] MCEF is loaded but does not link; browser off", e);
            return false;
        }
    }

    /** Popups are refused in MCEF and their address handed here (on the game thread). */
    public static void setPopupListener(@Nullable Consumer<String> listener) {
        popupListener = listener;
        // Installing here as well lets popups be caught even before the first browser is created.
        if (isAvailable()) installHandlers();
    }

    /** A new browser at url, or null when MCEF is not there or the browser could not be made. */
    @Nullable
    public static Object create(String url) {
        if (!isAvailable()) return null;
        try {
            // The handlers go in before the first browser, so its address changes and popups are
            // already routed.
            installHandlers();
            return Cef.create(url);
        } catch (LinkageError | RuntimeException e) {
            ModernTerminalMod.LOGGER.warn("[MCEF] could not create a browser for {}", url, e);
            return null;
        }
    }

    /** The page's new address is given to listener (on the game thread) until the browser closes. */
    public static void onAddressChange(Object browser, Consumer<String> listener) {
        addressListeners.put(browser, listener);
    }

    /**
     * Each call below expects an object that create returned. Anything else fails the cast in
     * Cef.b.
     */
    public static void load(Object browser, String url) { Cef.b(browser).loadURL(url); }

    public static String url(Object browser) { return Cef.b(browser).getURL(); }

    public static void close(Object browser) {
        // The listener is removed before the close, so address callbacks that arrive afterwards
        // find no listener.
        addressListeners.remove(browser);
        Cef.b(browser).close();
    }

    public static void resize(Object browser, int w, int h) { Cef.b(browser).resize(w, h); }

    public static int textureId(Object browser) { return Cef.b(browser).getRenderer().getTextureID(); }

    public static void focus(Object browser, boolean focused) { Cef.b(browser).setFocus(focused); }

    public static void mousePress(Object browser, int x, int y, int button) { Cef.b(browser).sendMousePress(x, y, button); }

    public static void mouseRelease(Object browser, int x, int y, int button) { Cef.b(browser).sendMouseRelease(x, y, button); }

    public static void mouseMove(Object browser, int x, int y) { Cef.b(browser).sendMouseMove(x, y); }

    public static void mouseWheel(Object browser, int x, int y, double amount) { Cef.b(browser).sendMouseWheel(x, y, amount, 0); }

    public static void keyPress(Object browser, int key, long scanCode, int modifiers) { Cef.b(browser).sendKeyPress(key, scanCode, modifiers); }

    public static void keyRelease(Object browser, int key, long scanCode, int modifiers) { Cef.b(browser).sendKeyRelease(key, scanCode, modifiers); }

    public static void keyTyped(Object browser, char c, int modifiers) { Cef.b(browser).sendKeyTyped(c, modifiers); }

    /**
     * synchronized so two callers cannot install the handlers twice.
     */
    private static synchronized void installHandlers() {
        if (handlersInstalled) return;
        try {
            Cef.install();
            handlersInstalled = true;
        } catch (LinkageError | RuntimeException e) {
            ModernTerminalMod.LOGGER.warn("[MCEF] could not install the browser handlers", e);
        }
    }

    /** The MCEF side; loaded only once MCEF is known to be there. */
    private static final class Cef {
        static boolean ready() { return MCEF.isInitialized(); }

        static Object create(String url) { return MCEF.createBrowser(url, true); }

        static MCEFBrowser b(Object browser) { return (MCEFBrowser) browser; }

        static void install() {
            // MCEF's wrapper is the Chromium client's one display handler and hands address changes on to its own
            MCEF.getClient().addDisplayHandler(new CefDisplayHandlerAdapter() {
                @Override
                public void onAddressChange(CefBrowser browser, CefFrame frame, String url) {
                    Consumer<String> l = addressListeners.get(browser);
                    // CEF calls this on its own thread, so the listener is run on the game thread
                    // through tell.
                    if (l != null) Minecraft.getInstance().tell(() -> l.accept(url));
                }
            });
            MCEF.getClient().getHandle().addLifeSpanHandler(new CefLifeSpanHandlerAdapter() {
                @Override
                public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName) {
                    Consumer<String> l = popupListener;
                    // A popup without a target address is still refused, just not reported.
                    if (l != null && targetUrl != null) Minecraft.getInstance().tell(() -> l.accept(targetUrl));
                    return true; // never a native window: the terminal opens it as a tab
                }
            });
        }
    }
}
