// Stand-in for the Chromium embedded life-span handler.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLifeSpanHandler {
    boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName);
}
