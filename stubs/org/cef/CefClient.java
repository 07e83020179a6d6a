// Stand-in for the Chromium embedded client: keeps one display and one life-span handler, the first added.
package org.cef;

import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefLifeSpanHandler;

public class CefClient {
    public CefDisplayHandler displayHandler;
    public CefLifeSpanHandler lifeSpanHandler;

    public CefClient addDisplayHandler(CefDisplayHandler handler) {
        if (displayHandler == null) displayHandler = handler;
        return this;
    }

    public CefClient addLifeSpanHandler(CefLifeSpanHandler handler) {
        if (lifeSpanHandler == null) lifeSpanHandler = handler;
        return this;
    }
}
