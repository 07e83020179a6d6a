// Stand-in for MCEF's entry point: one client and the browsers it made (no browser engine).
package com.cinemamod.mcef;

import java.util.ArrayList;
import java.util.List;

public final class MCEF {
    /** Stand-in: every browser created, closed ones included. */
    public static final List<MCEFBrowser> BROWSERS = new ArrayList<>();
    private static final MCEFClient CLIENT = new MCEFClient();

    private MCEF() {}

    public static boolean isInitialized() { return true; }

    public static MCEFClient getClient() { return CLIENT; }

    /**
     * transparent is ignored here, unlike in MCEF.
     */
    public static MCEFBrowser createBrowser(String url, boolean transparent) {
        MCEFBrowser browser = new MCEFBrowser(CLIENT, url);
        BROWSERS.add(browser);
        return browser;
    }
}
