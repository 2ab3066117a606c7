/*
 * Chooses the main menu's third row, samples the painted end screen, and confirms the MIDlet stays
 * current until FIRE ends it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 16: Exit shows the end screen, and a key ends the MIDlet. */
public class EndTest {
    @Test
    public void exitShowsTheEndScreenAndAKeyEndsTheMidlet() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        menu.keyPressed(Emulator.keyCode(Canvas.DOWN));
        menu.keyPressed(Emulator.keyCode(Canvas.DOWN));
        menu.keyPressed(Emulator.FIRE);
        Emulator.await(() -> Emulator.current() instanceof SplashScreen);
        SplashScreen end = (SplashScreen) Emulator.current();
        // Painting into an off-screen image of screen size gives a sample without waiting on the
        // display.
        Image image = Image.createImage(App.screenWidth, App.screenHeight);
        end.paint(image.getGraphics());
        // ix/e.bin with its header put back: palette colour 1.
        assertEquals(0x0388df, Emulator.pixel(image, App.screenWidth / 2, App.screenHeight / 2));
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        end.keyPressed(Emulator.FIRE);
        // The end is seen as MIDletBridge reporting a different current MIDlet.
        Emulator.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
