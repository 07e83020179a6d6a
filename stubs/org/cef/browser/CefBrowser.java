// Stand-in for a Chromium embedded browser.
package org.cef.browser;

public interface CefBrowser {
    String getURL();
}
