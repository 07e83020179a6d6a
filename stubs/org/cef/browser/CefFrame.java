// Stand-in for a Chromium embedded frame (the stand-in browser reports no frame).
package org.cef.browser;

public interface CefFrame {
}
