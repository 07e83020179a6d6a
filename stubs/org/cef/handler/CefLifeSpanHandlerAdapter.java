// Stand-in for the Chromium embedded life-span handler adapter: popups are allowed by default.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public abstract class CefLifeSpanHandlerAdapter implements CefLifeSpanHandler {
    @Override
    public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName) {
        return false;
    }
}
