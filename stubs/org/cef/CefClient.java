// Stand-in for the Chromium embedded client: keeps the display and life-span handlers.
package org.cef;

import java.util.ArrayList;
import java.util.List;

import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefLifeSpanHandler;

public class CefClient {
    public final List<CefDisplayHandler> displayHandlers = new ArrayList<>();
    public final List<CefLifeSpanHandler> lifeSpanHandlers = new ArrayList<>();

    public CefClient addDisplayHandler(CefDisplayHandler handler) {
        displayHandlers.add(handler);
        return this;
    }

    public CefClient addLifeSpanHandler(CefLifeSpanHandler handler) {
        lifeSpanHandlers.add(handler);
        return this;
    }
}
