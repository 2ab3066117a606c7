/*
 * Launches the MIDlet headless in MicroEmulator and gives the tests shared helpers: waits that
 * poll a condition, raw key codes, pixel probes on images, and reflective reads of private fields.
 * Every wait goes through await, so a step that never reaches its screen fails after ten seconds
 * with an AssertionError rather than hanging.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, as the README's start does, and waits on its screens. Each
 * test class runs in a JVM of its own.
 */
final class Emulator {
    /**
     * FIRE and the two soft keys are raw key codes handed straight to keyPressed, unlike the game
     * actions that keyCode maps.
     */
    static final int FIRE = -5;

    static final int LEFT_SOFT = -6;

    static final int RIGHT_SOFT = -7;

    interface Check {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet and waits for its splash. */
    static SplashScreen start() throws Exception {
        // The arguments ask for in-memory record stores and the system class loader on a resizable
        // 240 by 320 device, and name PMM as the MIDlet class.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "PMM"});
        await(() -> current() instanceof SplashScreen);
        return (SplashScreen) current();
    }

    /** Presses FIRE on a splash, cover or end screen until the screen changes. */
    static void pass(SplashScreen splash) throws Exception {
        // FIRE is pressed again every 200 ms until current() changes, so a press the screen does
        // not act on is retried until await's ten-second limit.
        await(() -> {
            splash.keyPressed(FIRE);
            Thread.sleep(200);
            return current() != splash;
        });
    }

    /** Starts the MIDlet and goes on to the main menu, or shows it again once started. */
    static MenuScreen mainMenu() throws Exception {
        // A started MIDlet leaves PMM.midlet set, so within one test class's JVM only the first
        // call launches it.
        if (PMM.midlet == null) {
            pass(start());
        } else {
            App.showMenu();
        }
        await(() -> current() == App.menuScreen);
        return App.menuScreen;
    }

    /** Opens a chapter as the contents list does, and waits for the reader. */
    static void read(int chapter) throws Exception {
        App.reader.open(chapter, 0, 0, 10);
        await(() -> current() == PMM.mainScreen);
    }

    /** Waits up to ten seconds for the check to hold. */
    static void await(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The check runs before any sleep, so a condition that already holds returns at once; an
        // exception thrown by the check is not caught and fails the test.
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static Displayable current() {
        return PMM.display.getCurrent();
    }

    static int keyCode(int gameAction) {
        // The game-action mapping is always read from PMM.mainScreen, whichever screen the code is
        // then sent to.
        return ((Canvas) PMM.mainScreen).getKeyCode(gameAction);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so results compare equal to 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }

    /** Whether any pixel of the rectangle is darker than the theme's colours: a glyph. */
    static boolean inked(Image image, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            // Only the lowest byte, blue, is tested: a pixel counts as ink when it is below 0x40,
            // so 0x0388df, with blue df, is not ink.
            if ((rgb[i] & 0xff) < 0x40) {
                return true;
            }
        }
        return false;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int intField(Object owner, String name) throws Exception {
        return ((Integer) field(owner, name)).intValue();
    }
}
