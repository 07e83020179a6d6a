/*
 * Applies wallpapers through the settings app's path field and Apply button, and checks the home
 * page by its draw calls: a valid image must be blitted as the modern_terminal:wallpaper texture
 * exactly over the home page. The applied path survives a host restart and shows again in the
 * field. Clear empties both, and a missing file or a non-image keeps the previous wallpaper and
 * shows a reason.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TabView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.GameHost;

class WallpaperTest {
    private static final ResourceLocation WALL = ResourceLocation.parse("modern_terminal:wallpaper");
    private static final String FAILED = "Could not apply the wallpaper: ";

    @Test
    void appliedWallpaperIsDrawnKeptAcrossRestartAndCleared() throws Exception {
        GameHost host = GameHost.start();
        Path jpg = host.gameDir.resolve("wall.jpg");
        // ImageIO.write returns false when no writer handles the format, so the assert catches a
        // silent no-op.
        assertTrue(ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpg.toFile()));
        host.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        host.useItem();
        host.tick();
        apply(host, jpg.toString());
        assertFalse(host.screenText().contains(FAILED), host.screenText());
        assertWallpaperDrawn(host, true);

        // Only reusing the item runs before the next check, so the restarted host must bring the
        // wallpaper back from what was saved.
        host = host.restart();
        host.useItem();
        host.tick();
        assertWallpaperDrawn(host, true);
        host.click("Settings");
        host.tick();
        assertEquals(jpg.toString(), field(host).getText());

        host.click("Clear");
        host.tick();
        assertEquals("", field(host).getText());
        assertWallpaperDrawn(host, false);
    }

    @Test
    void missingFileOrNonImageFailsWithReasonAndKeepsThePreviousWallpaper() throws Exception {
        GameHost host = GameHost.start();
        Path png = writePng(host.gameDir);
        // The file has a .png name but text inside, so its extension alone must not pass it as an
        // image.
        Path text = Files.writeString(host.gameDir.resolve("notes.png"), "not an image");
        host.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        host.useItem();
        host.tick();
        // A good image goes first, so the failures below have a previous wallpaper to keep.
        apply(host, png.toString());

        String missing = host.gameDir.resolve("gone.png").toString();
        apply(host, missing);
        // The reason carries the full missing path.
        assertNotNull(host.find(FAILED + "file not found: " + missing), host.screenText());
        assertWallpaperDrawn(host, true);

        apply(host, text.toString());
        assertNotNull(host.find(FAILED + "not a readable image"), host.screenText());
        assertWallpaperDrawn(host, true);
    }

    private static Path writePng(Path dir) throws Exception {
        Path png = dir.resolve("wall.png");
        BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(1, 1, 0xFF3366CC);
        assertTrue(ImageIO.write(img, "png", png.toFile()));
        return png;
    }

    /** Opens (or selects) the settings app, types the path into its field and clicks Apply. */
    private static void apply(GameHost host, String path) {
        host.click("Settings");
        host.tick();
        host.typeInto(field(host), path);
        host.click("Apply");
        host.tick();
    }

    private static TextField field(GameHost host) {
        // Takes the first text field on screen; orElseThrow fails the test if none is showing.
        return (TextField) host.findAll("").stream().filter(e -> e instanceof TextField).findFirst().orElseThrow();
    }

    /** Selects Home and draws a frame: the wallpaper texture is blitted over the whole home page, or not at all. */
    private static void assertWallpaperDrawn(GameHost host, boolean drawn) {
        Tab homeTab = (Tab) host.find("Home");
        host.click(homeTab);
        host.tick();
        // The home page is the content element that the tab view maps to the Home tab.
        UIElement home = ((TabView) homeTab.getParent()).getTabContents().get(homeTab);
        GuiGraphics g = host.drawScreen();
        // The expected blit uses the page's position and size truncated to int, and any other
        // rectangle does not match.
        GuiGraphics.Blit covering = new GuiGraphics.Blit(WALL, (int) home.getPositionX(), (int) home.getPositionY(),
                (int) home.getSizeWidth(), (int) home.getSizeHeight());
        if (drawn) {
            assertTrue(g.blits.contains(covering), "home blits: " + g.blits);
        } else {
            // When the wallpaper is off, no blit of that texture may appear at any size or place.
            assertTrue(g.blits.stream().noneMatch(b -> b.texture().equals(WALL)), "home blits: " + g.blits);
        }
    }
}
