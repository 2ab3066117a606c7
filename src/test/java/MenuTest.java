/*
 * Checks the reader's popup menu and the main menu reached from a chapter. Each popup call opens
 * chapter 1 again before the popup, so every step starts from the same reader state. The popup
 * leaves App.menuScreen at state 1, while the main menu counts as reached only at state 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 11 and 14: the reader's menu, and options. */
public class MenuTest {
    @BeforeClass
    public static void startUp() throws Exception {
        Emulator.mainMenu();
    }

    /** Opens chapter 1, then the reader's menu, and chooses the item that many rows down. */
    private static MenuScreen popup(int rowsDown) throws Exception {
        Emulator.read(1);
        PMM.mainScreen.keyPressed(Emulator.LEFT_SOFT);
        Emulator.await(() -> Emulator.current() == App.menuScreen);
        MenuScreen menu = App.menuScreen;
        for (int i = 0; i < rowsDown; i++) {
            menu.keyPressed(Emulator.keyCode(Canvas.DOWN));
        }
        return menu;
    }

    private static void awaitMainMenu() throws Exception {
        Emulator.await(() -> Emulator.current() == App.menuScreen && App.menuScreen.state == 0);
    }

    @Test
    public void readerMenuRunsTheChosenCommandAndBackCloses() throws Exception {
        // Two rows down is the font-size command; it sets fontSize from 1 to 2 at once, with no
        // wait.
        MenuScreen menu = popup(2);
        assertEquals(1, menu.state);
        assertEquals(6, menu.itemCount);
        assertEquals(7, menu.items[6].id);
        menu.keyPressed(Emulator.FIRE);
        assertEquals(2, App.reader.fontSize);
        popup(3);
        Image background = Theme.backgroundImage;
        menu.keyPressed(Emulator.FIRE);
        // Three rows down reloads the theme, which replaces the background image object.
        assertNotSame(background, Theme.backgroundImage);
        popup(0).keyPressed(Emulator.RIGHT_SOFT);
        Emulator.await(() -> Emulator.current() == PMM.mainScreen);
        assertEquals(1, PMM.mainScreen.state);
        // Right soft closed the popup without running a command, so KEY_NUM1 cycles the size from
        // 2 back to 1.
        PMM.mainScreen.keyPressed(Canvas.KEY_NUM1);
        assertEquals(1, App.reader.fontSize);
    }

    @Test
    public void poundAndOptionsOpenTheMainMenuAndSaveStoresTheBookmark() throws Exception {
        Emulator.read(1);
        PMM.mainScreen.keyPressed(Canvas.KEY_POUND);
        awaitMainMenu();
        popup(4).keyPressed(Emulator.FIRE);
        awaitMainMenu();
        try {
            // The store may not exist yet, so any failure is ignored; deleting it makes the two
            // records counted below come from this save alone.
            RecordStore.deleteRecordStore("Position");
        } catch (Exception none) {
        }
        popup(5).keyPressed(Emulator.FIRE);
        awaitMainMenu();
        RecordStoreHelper.open("Position");
        assertEquals(2, RecordStoreHelper.size());
        // Record 1 holds the chapter number as text.
        assertEquals("1", RecordStoreHelper.read(1));
        RecordStoreHelper.close();
    }
}
