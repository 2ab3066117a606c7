/*
 * Launches the MIDlet itself and checks the splash, the main menu's items and highlight, and a
 * text popup. Methods run in name order, so the start test launches the MIDlet before the popup
 * test, whose mainMenu call then only shows the menu again. Screens are sampled by painting them
 * into an off-screen image of screen size.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2 and 17: the splash, the main menu and text popups. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static int paintedCentre(Canvas canvas, boolean splash) {
        Image image = Image.createImage(App.screenWidth, App.screenHeight);
        if (splash) {
            ((SplashScreen) canvas).paint(image.getGraphics());
        } else {
            ((TextScreen) canvas).paint(image.getGraphics());
        }
        // Samples the pixel 40 below the centre.
        return Emulator.pixel(image, App.screenWidth / 2, App.screenHeight / 2 + 40);
    }

    @Test
    public void startShowsTheSplashThenTheMainMenuWhoseSelectionMoves() throws Exception {
        SplashScreen splash = Emulator.start();
        // ix/l.bin with its header put back: palette colour 1 once the transition is over.
        Emulator.await(() -> paintedCentre(splash, true) == 0x0188ab);
        // A paint after the key, as a system repaint brings, does not take the key back.
        splash.keyPressed(Emulator.FIRE);
        paintedCentre(splash, true);
        Emulator.await(() -> Emulator.current() instanceof MenuScreen);
        MenuScreen menu = (MenuScreen) Emulator.current();
        assertEquals(0, menu.state);
        assertEquals(3, menu.itemCount);
        // Items are read from slot 1; slot 0 is not checked.
        int[] ids = {menu.items[1].id, menu.items[2].id, menu.items[3].id};
        assertArrayEquals(new int[] {2, 3, 4}, ids);
        // The selected row is filled with the highlight colour.
        int rowHeight = menu.menuHeight / 3;
        int x = menu.menuX + 6;
        menu.keyPressed(Emulator.keyCode(Canvas.DOWN));
        assertEquals(Theme.highlightColor, Emulator.pixel(menu.buffer, x, menu.menuY + rowHeight + 6));
        assertNotEquals(Theme.highlightColor, Emulator.pixel(menu.buffer, x, menu.menuY + 6));
        menu.keyPressed(Emulator.keyCode(Canvas.UP));
        // Two UP presses from row 2 leave row 1 lit, so UP on the first row does not wrap to the
        // last.
        menu.keyPressed(Emulator.keyCode(Canvas.UP));
        assertEquals(Theme.highlightColor, Emulator.pixel(menu.buffer, x, menu.menuY + 6));
    }

    @Test
    public void textPopupClosesOnAKey() throws Exception {
        Emulator.mainMenu();
        TextScreen popup = new TextScreen();
        popup.showText(Strings.notFoundText, true);
        Emulator.await(() -> Emulator.current() == popup);
        // The sampled point shows only the theme's background colour.
        assertEquals(Theme.backgroundColor, paintedCentre(popup, false));
        popup.keyPressed(Emulator.FIRE);
        // The key leads to PMM.mainScreen, not back to the main menu the popup was opened over.
        Emulator.await(() -> Emulator.current() == PMM.mainScreen);
    }
}
