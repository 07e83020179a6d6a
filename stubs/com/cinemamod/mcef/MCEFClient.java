// Stand-in for MCEF's client wrapper: the Chromium client's display handler, handing address changes on to its own.
package com.cinemamod.mcef;

import java.util.ArrayList;
import java.util.List;

import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefDisplayHandler;

public final class MCEFClient implements CefDisplayHandler {
    private final CefClient handle = new CefClient();
    private final List<CefDisplayHandler> displayHandlers = new ArrayList<>();

    MCEFClient() { handle.addDisplayHandler(this); }

    public CefClient getHandle() { return handle; }

    public void addDisplayHandler(CefDisplayHandler handler) { displayHandlers.add(handler); }

    @Override
    public void onAddressChange(CefBrowser browser, CefFrame frame, String url) {
        for (CefDisplayHandler h : List.copyOf(displayHandlers)) h.onAddressChange(browser, frame, url);
    }
}
