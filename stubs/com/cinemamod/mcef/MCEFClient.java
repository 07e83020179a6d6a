// Stand-in for MCEF's client wrapper.
package com.cinemamod.mcef;

import org.cef.CefClient;

public final class MCEFClient {
    private final CefClient handle = new CefClient();

    public CefClient getHandle() { return handle; }
}
