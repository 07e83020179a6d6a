/*
 * Drives the terminal's browser app through a GameHost. It opens the app from a held terminal
 * item, checks that each opening adds one MCEF browser, and exercises the address field, Go, the
 * system-browser button, popups shown as tabs, closing tabs and Esc. Each test records
 * MCEF.BROWSERS.size() first and reads browsers by offsets from that count, because closed
 * browsers stay in the list. The second test starts a host whose mod list lacks MCEF. It checks
 * the status line, that the system browser still opens URLs, and that no browser is created.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.Util;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.GameHost;

class BrowserAppTest {
    // TerminalGui.DEFAULT_BROWSER_URL (private)
    private static final String DEFAULT_URL = "https://www.mcmod.cn/";

    /**
     * Holds a new terminal, uses it and ticks so the terminal screen opens, then clicks the
     * Browser app and ticks again so the app is built. It returns the same host so calls can be
     * chained.
     */
    private static GameHost openBrowser(GameHost host) {
        host.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        host.useItem();
        host.tick();
        host.click("Browser");
        host.tick();
        return host;
    }

    private static TextField field(GameHost host) {
        // Takes the first TextField among the elements that findAll("") returns as the address
        // bar; orElseThrow fails the test if the app shows none.
        return (TextField) host.findAll("").stream().filter(TextField.class::isInstance).findFirst().orElseThrow();
    }

    @Test
    void addressGoPopupTabsAndSystemBrowser() {
        GameHost host = GameHost.start();
        // Later indices are offsets from this count, so the assertions hold whatever the list held
        // before this test.
        int first = MCEF.BROWSERS.size();
        openBrowser(host);
        assertEquals(first + 1, MCEF.BROWSERS.size());
        MCEFBrowser page = MCEF.BROWSERS.get(first);
        assertEquals(DEFAULT_URL, page.getURL());
        assertEquals(DEFAULT_URL, field(host).getText());

        host.typeInto(field(host), "example.org");
        host.click("System browser");
        assertEquals("https://example.org", Util.OPENED_URIS.get(Util.OPENED_URIS.size() - 1));
        host.click("Go");
        host.tick();
        assertEquals("https://example.org", page.getURL());
        assertEquals("https://example.org", field(host).getText());

        // A popup opened by the page must become a second in-app browser at index first + 1 rather
        // than a window, and the address bar then shows the popup's URL.
        page.popup("https://example.org/popup");
        host.tick();
        assertEquals(first + 2, MCEF.BROWSERS.size());
        MCEFBrowser popup = MCEF.BROWSERS.get(first + 1);
        assertEquals("https://example.org/popup", popup.getURL());
        assertTrue(page.openedWindows.isEmpty(), "the popup opened a window instead of a tab");
        assertEquals("https://example.org/popup", field(host).getText());
        // There is one "×" closer per tab, so index 1 belongs to the popup's tab.
        List<UIElement> closers = host.findAll("×");
        assertEquals(2, closers.size());

        // Closing the popup's tab closes only that browser; the Esc below then closes the screen
        // and the remaining page.
        host.click(closers.get(1));
        host.tick();
        assertTrue(popup.isClosed());
        assertFalse(page.isClosed());
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(host.screen());
        assertTrue(page.isClosed());

        // Reopening makes a third browser, which starts at the last address instead of the
        // default.
        openBrowser(host);
        MCEFBrowser next = MCEF.BROWSERS.get(MCEF.BROWSERS.size() - 1);
        assertEquals(first + 3, MCEF.BROWSERS.size());
        assertEquals("https://example.org", next.getURL());
        assertEquals("https://example.org", field(host).getText());
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(next.isClosed());
    }

    @Test
    void withoutMcefTheStatusLineSaysSo() throws Exception {
        // The explicit mod list, given with a fresh temporary game directory, leaves MCEF out.
        GameHost host = GameHost.start(Files.createTempDirectory("game"), "modern_terminal", "ldlib2", "gtceu");
        int browsers = MCEF.BROWSERS.size();
        openBrowser(host);
        String noMcef = "MCEF is not installed: the page cannot be shown here";
        assertNotNull(host.find(noMcef), host.screenText());
        // Go without MCEF must not create a browser or clear the status line, and the system
        // browser still receives the typed URL.
        host.click("Go");
        host.typeInto(field(host), "example.net");
        host.click("System browser");
        host.tick(2);
        assertEquals("https://example.net", Util.OPENED_URIS.get(Util.OPENED_URIS.size() - 1));
        assertNotNull(host.find(noMcef));
        assertEquals(browsers, MCEF.BROWSERS.size());
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(host.screen());
    }
}
