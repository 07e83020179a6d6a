/*
 * Tests the terminal's camera and album apps through GameHost. In camera mode no screen is open, a
 * left click saves a PNG under terminal_photos in the game directory, and Esc returns to the
 * terminal. The album is read from the rendered UI tree, where photo cells are buttons without
 * text, and compared with the directory listing. Photo names begin with a yyyy-MM-dd_HH.mm.ss
 * timestamp. The tests rely on this both to check the date shown in the viewer and to create
 * clashing names in advance.
 */
package com.solsalin.modernterminal;

import static org.junit.jupiter.api.Assertions.*;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.host.GameHost;

class CameraAlbumTest {

    /**
     * The screen is asserted to be an LDLib ModularUIScreen because cells() casts to that type.
     */
    private static GameHost openTerminal() {
        GameHost host = GameHost.start();
        host.hold(new ItemStack(ModernTerminalMod.TERMINAL.get()));
        host.useItem();
        host.tick();
        assertInstanceOf(ModularUIScreen.class, host.screen());
        return host;
    }

    /**
     * Camera mode runs with no screen open, so a null screen confirms that the mode was entered.
     */
    private static void enterCamera(GameHost host) {
        host.click("Camera");
        host.tick();
        assertNull(host.screen());
    }

    /** The album's photo cells: image buttons with no text. */
    private static List<UIElement> cells(GameHost host) {
        List<UIElement> out = new ArrayList<>();
        walk(((ModularUIScreen) host.screen()).ui.getRoot(), out);
        return out;
    }

    /**
     * Walks depth-first over visible children only, so hidden buttons are never counted as cells.
     */
    private static void walk(UIElement e, List<UIElement> out) {
        if (e instanceof Button && e.text() == null) out.add(e);
        for (UIElement c : e.visibleChildren()) walk(c, out);
    }

    /**
     * Returns the photo file names sorted; Files.list throws if terminal_photos does not exist
     * yet.
     */
    private static List<String> files(GameHost host) throws Exception {
        try (Stream<Path> s = Files.list(host.gameDir.resolve("terminal_photos"))) {
            return s.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void takeTwoPhotosThenViewDeleteAndRefresh() throws Exception {
        GameHost host = openTerminal();
        enterCamera(host);
        host.mouseButton(0);
        host.tick(20);
        host.mouseButton(0);
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick();
        assertInstanceOf(ModularUIScreen.class, host.screen(), "Esc reopens the terminal");
        assertEquals(2, files(host).size());

        host.click("Album");
        // The count label and the number of cells must both match the two files saved above.
        assertNotNull(host.find("2 photos"), host.screenText());
        List<UIElement> cells = cells(host);
        assertEquals(2, cells.size());
        host.click(cells.get(0));
        String text = host.screenText();
        // The viewer shows the chosen photo's file name, so whichever listed name appears in the
        // screen text is the one being viewed; if none appears, the test fails and reports the
        // text.
        String shown = files(host).stream().filter(text::contains).findFirst().orElseThrow(() -> new AssertionError(text));
        // Rebuilds the displayed time from the name. In yyyy-MM-dd_HH.mm.ss.png, characters 0 to 9
        // are the date and 11 to 18 the time, and its dots become colons, so the screen must show
        // "yyyy-MM-dd HH:mm:ss".
        assertTrue(text.contains(shown.substring(0, 10) + " " + shown.substring(11, 19).replace('.', ':')), text);

        // Delete must remove both the cell and the file on disk.
        host.click("Delete");
        assertNotNull(host.find("1 photos"), host.screenText());
        assertEquals(1, cells(host).size());
        assertFalse(files(host).contains(shown));

        // The last file is removed outside the app, so the album only drops it after Refresh.
        Files.delete(host.gameDir.resolve("terminal_photos").resolve(files(host).get(0)));
        host.click("Refresh");
        assertNotNull(host.find("0 photos"), host.screenText());
        assertTrue(cells(host).isEmpty());
    }

    @Test
    void emptyAlbumShowsItsEmptyLine() {
        GameHost host = openTerminal();
        // With no photo taken, the album still opens and shows its empty line and no cells.
        host.click("Album");
        assertNotNull(host.find("No photos yet"), host.screenText());
        assertTrue(cells(host).isEmpty());
    }

    @Test
    void cameraModeShowsHintAndSwallowsLeftClick() throws Exception {
        GameHost host = openTerminal();
        enterCamera(host);
        String hint = "Camera: left click to take a photo. Esc to leave";
        assertTrue(host.drawHud().texts.stream().anyMatch(t -> t.text().equals(hint)));
        // Photos already named for this second and the next ones: the click must not overwrite them.
        Path dir = Files.createDirectories(host.gameDir.resolve("terminal_photos"));
        LocalDateTime now = LocalDateTime.now();
        // Creates empty files named, in the camera's pattern, for the current second and the three
        // after it.
        for (int s = 0; s < 4; s++)
            Files.createFile(dir.resolve(now.plusSeconds(s).format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png"));
        // mouseButton returns true when the click was cancelled, so the click does not reach the
        // game's own handling.
        assertTrue(host.mouseButton(0), "the left click is cancelled");
        host.tick();
        assertNull(host.screen());
        // Five files means the four empty ones plus one new photo, and only one file has content,
        // so no placeholder was overwritten.
        assertEquals(5, files(host).size(), files(host).toString());
        assertEquals(1, files(host).stream().filter(n -> dir.resolve(n).toFile().length() > 0).count());
        host.tapKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick();
        assertTrue(host.drawHud().texts.stream().noneMatch(t -> t.text().equals(hint)), "the hint goes with the mode");
    }
}
