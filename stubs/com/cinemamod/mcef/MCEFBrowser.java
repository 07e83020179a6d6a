// Stand-in for MCEF's browser: keeps its address, reports loads to the display handlers, asks about popups.
package com.cinemamod.mcef;

import java.util.ArrayList;
import java.util.List;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLifeSpanHandler;

/**
 * Keeps the address and reports each load to the display handlers; resize, focus and the mouse and
 * key methods do nothing here, unlike MCEF, which sends them to Chromium.
 */
public final class MCEFBrowser implements CefBrowser {
    private final MCEFClient client;
    private final MCEFRenderer renderer = new MCEFRenderer();
    private String url;
    private boolean closed;
    /** Stand-in: popups no handler took, which would have opened a window. */
    public final List<String> openedWindows = new ArrayList<>();

    MCEFBrowser(MCEFClient client, String url) {
        this.client = client;
        loadURL(url);
    }

    public void loadURL(String url) {
        this.url = url;
        client.getHandle().displayHandler.onAddressChange(this, null, url);
    }

    @Override
    public String getURL() { return url; }

    public void close() { closed = true; }

    public boolean isClosed() { return closed; }

    /** Stand-in: the page asks for a popup. */
    public void popup(String target) {
        CefLifeSpanHandler h = client.getHandle().lifeSpanHandler;
        if (h == null || !h.onBeforePopup(this, null, target, "_blank")) openedWindows.add(target);
    }

    public MCEFRenderer getRenderer() { return renderer; }

    public void resize(int width, int height) {}

    public void sendMousePress(int x, int y, int button) {}

    public void sendMouseRelease(int x, int y, int button) {}

    public void sendMouseMove(int x, int y) {}

    public void sendMouseWheel(int x, int y, double amount, int modifiers) {}

    public void sendKeyPress(int keyCode, long scanCode, int modifiers) {}

    public void sendKeyRelease(int keyCode, long scanCode, int modifiers) {}

    public void sendKeyTyped(char c, int modifiers) {}

    public void setFocus(boolean focused) {}
}
