/*
 * Drives the contents list from the main menu and checks which chapter or sub-list each entry
 * opens and where back leads. It uses the list's fields, a pixel and the reader's private page
 * field. The list and the reader share PMM.mainScreen, so the tests wait on its state: 2 while a
 * list shows, 1 while a chapter is read.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4: the contents list. */
public class ContentsTest {
    private static void listKey(int keyCode) {
        PMM.pageViewer.keyPressed(keyCode);
    }

    /**
     * Both conditions are needed because the list and the reader are the same screen object; only
     * the state tells them apart.
     */
    private static void awaitState(int state) throws Exception {
        Emulator.await(() -> Emulator.current() == PMM.mainScreen && PMM.mainScreen.state == state);
    }

    private static int page() throws Exception {
        return Emulator.intField(App.reader, "page");
    }

    @Test
    public void entriesOpenChaptersAndSubListsAndBackWalksUpToTheMainMenu() throws Exception {
        MenuScreen menu = Emulator.mainMenu();
        menu.keyPressed(Emulator.keyCode(Canvas.DOWN));
        menu.keyPressed(Emulator.FIRE);
        awaitState(2);
        PageViewer list = PMM.pageViewer;
        assertEquals(3, list.pageCount);
        assertEquals(Theme.highlightColor,
                Emulator.pixel(App.getScreenshot(), list.marginX + 4, list.marginY + 4));
        listKey(Emulator.keyCode(Canvas.DOWN));
        listKey(Emulator.FIRE);
        awaitState(1);
        // The second entry has kind 0 and value 2, as the second test reads from loadIndex(1), so
        // FIRE opens chapter 2.
        assertEquals(2, page());
        PMM.mainScreen.keyPressed(Emulator.RIGHT_SOFT);
        awaitState(2);
        // Back from the chapter shows the list again with the entry that opened it, index 2, still
        // selected.
        assertEquals(2, list.index);
        listKey(Emulator.keyCode(Canvas.DOWN));
        listKey(Emulator.FIRE);
        // The third entry has kind 1 and value 2, so FIRE loads list 2, whose single entry
        // replaces the three instead of opening a chapter.
        assertEquals(1, list.pageCount);
        listKey(Emulator.FIRE);
        awaitState(1);
        assertEquals(3, page());
        PMM.mainScreen.keyPressed(Emulator.RIGHT_SOFT);
        awaitState(2);
        listKey(Emulator.RIGHT_SOFT);
        assertEquals(3, list.pageCount);
        // Back in a sub-list returns to its parentList, list 1, with the entry that led there,
        // index 3, selected; the next back leaves for the main menu.
        assertEquals(3, list.index);
        listKey(Emulator.RIGHT_SOFT);
        Emulator.await(() -> Emulator.current() == App.menuScreen);
    }

    @Test
    public void indexEntriesEndAt182AndASubListReplacesTheValue() throws Exception {
        Emulator.mainMenu();
        PageViewer list = PMM.pageViewer;
        // loadIndex fills pages from slot 1 and records in parentList the list it was reached
        // from; the top list records 0.
        list.loadIndex(1);
        assertEquals(0, list.parentList);
        // "chapter one" is eleven codes; the 182 is left out and its slot stays 0.
        assertEquals(12, list.pages[1].codes.length);
        assertEquals(0, list.pages[1].codes[11]);
        assertEquals(2, list.pages[2].value);
        assertEquals(0, list.pages[2].kind);
        assertEquals(2, list.pages[3].value);
        assertEquals(1, list.pages[3].kind);
        list.loadIndex(2);
        assertEquals(1, list.parentList);
        assertEquals(3, list.pages[1].value);
    }
}
