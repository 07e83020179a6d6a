// Stand-in for the Chromium embedded display handler.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefDisplayHandler {
    void onAddressChange(CefBrowser browser, CefFrame frame, String url);
}
