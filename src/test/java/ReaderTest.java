/*
 * Tests reading a chapter through the reader's private fields: pageData holds the chapter's bytes,
 * pageOffsets where each laid-out line starts, topLine the first line shown and page the open
 * chapter. Each test opens a chapter, presses keys or taps, and compares those fields or the
 * screenshot with what the layout should give. The bookmark is the "Position" record store's two
 * text records, chapter then byte offset. continueReading reopens it through the main menu's first
 * row and the splash that follows.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 5 to 10 and 15: reading a chapter. */
public class ReaderTest {
    @BeforeClass
    public static void startUp() throws Exception {
        Emulator.mainMenu();
    }

    private static int topLine() throws Exception {
        return Emulator.intField(App.reader, "topLine");
    }

    private static int page() throws Exception {
        return Emulator.intField(App.reader, "page");
    }

    private static int[] offsets() throws Exception {
        return (int[]) Emulator.field(App.reader, "pageOffsets");
    }

    private static void key(int keyCode) {
        PMM.mainScreen.keyPressed(keyCode);
    }

    private static void continueReading() throws Exception {
        Emulator.mainMenu().keyPressed(Emulator.FIRE);
        Emulator.await(() -> Emulator.current() instanceof SplashScreen);
        Emulator.pass((SplashScreen) Emulator.current());
        // Waiting for state 1 makes sure the reader has laid out the chapter before its fields are
        // read.
        Emulator.await(() -> Emulator.current() == PMM.mainScreen && PMM.mainScreen.state == 1);
    }

    private static String[] bookmark() {
        RecordStoreHelper.open("Position");
        String[] records = {RecordStoreHelper.read(1), RecordStoreHelper.read(2)};
        // Fails unless exactly two records exist, so a save that added records instead of
        // overwriting would show here.
        assertEquals(2, RecordStoreHelper.size());
        RecordStoreHelper.close();
        return records;
    }

    @Test
    public void continueReadingOpensTheBookmarkSavedByFire() throws Exception {
        try {
            RecordStore.deleteRecordStore("Position");
        } catch (Exception none) {
        }
        continueReading();
        assertEquals(1, page());
        assertEquals(1, topLine());
        for (int i = 0; i < 3; i++) {
            key(Emulator.keyCode(Canvas.DOWN));
        }
        key(Emulator.FIRE);
        assertArrayEquals(new String[] {"1", "" + offsets()[4]}, bookmark());
        // A second save overwrites the two records in place.
        key(Emulator.keyCode(Canvas.DOWN));
        key(Emulator.FIRE);
        assertArrayEquals(new String[] {"1", "" + offsets()[5]}, bookmark());
        key(Emulator.keyCode(Canvas.RIGHT));
        assertEquals(2, page());
        continueReading();
        assertEquals(1, page());
        assertEquals(5, topLine());
    }

    @Test
    public void chapterIsLaidOutInJustifiedLinesWithItsImageAndBars() throws Exception {
        Emulator.read(1);
        byte[] data = (byte[]) Emulator.field(App.reader, "pageData");
        int[] offsets = offsets();
        int lineTotal = Emulator.intField(App.reader, "lineTotal");
        BitmapFont font = App.reader.font;
        int imageLines = 0;
        // Lines are counted from 1, and offsets[line + 1] ends each line, so the array reaches at
        // least index lineTotal.
        for (int line = 1; line < lineTotal; line++) {
            int start = offsets[line];
            // A negative offset marks a row covered by the image, not text: the nth such row holds
            // -(1000 + n * lineHeight), so -1014, then -1028, with a 14-pixel line.
            if (start < 0) {
                imageLines++;
                // Image 1 is 40 pixels high: rows 14 and 28 continue it.
                assertEquals(-(1000 + imageLines * font.lineHeight), start);
                continue;
            }
            // Lines starting with byte 253 hold no text to measure and are skipped.
            if ((data[start] & 0xff) == 253) {
                continue;
            }
            int end = offsets[line + 1];
            int width = 0;
            for (int i = start; i < end; i++) {
                width += font.charWidths[data[i] & 0xff];
            }
            int last = data[end - 1] & 0xff;
            assertTrue("break after a space or a paragraph", last == 151 || last == 255 || last == 0);
            // A trailing 151 is not counted against textAreaWidth, so that byte may stand past the
            // edge.
            assertTrue("fits", width - (last == 151 ? font.charWidths[151] : 0) <= Theme.textAreaWidth);
        }
        // Integer division: 40 / 14 gives 2 image rows.
        assertEquals(40 / font.lineHeight, imageLines);
        Image screen = App.getScreenshot();
        // Ink is looked for in a 6-pixel strip at the text's left edge, one line at a time.
        int left = Theme.leftMargin + Theme.innerMargin;
        // Line 1 is justified to the left edge; line 2 ends the title paragraph and is not.
        assertTrue(Emulator.inked(screen, left, Theme.barHeight, 6, font.lineHeight));
        assertFalse(Emulator.inked(screen, left, Theme.barHeight + font.lineHeight, 6, font.lineHeight));
        // The chapter number, both soft-key labels and the scrollbar's thumb.
        int bottom = App.screenHeight - Theme.barHeight;
        // These checks only need one dark pixel in the middle 20 pixels or in each outer third of
        // the bottom bar.
        assertTrue(Emulator.inked(screen, App.screenWidth / 2 - 10, bottom, 20, Theme.barHeight));
        assertTrue(Emulator.inked(screen, 0, bottom, App.screenWidth / 3, Theme.barHeight));
        assertTrue(Emulator.inked(screen, App.screenWidth * 2 / 3, bottom, App.screenWidth / 3, Theme.barHeight));
        // While topLine is 1 the scrollbar's thumb fills the top of the bar beside the text.
        assertEquals(Theme.highlightColor, Emulator.pixel(screen, Theme.leftMargin + 2, Theme.barHeight + 2));
        // The title is wider than the top bar, so it moves.
        int[] before = new int[App.screenWidth * Theme.barHeight];
        screen.getRGB(before, 0, App.screenWidth, 0, 0, App.screenWidth, Theme.barHeight);
        // Both reads come from the one Image returned earlier; the wait ends only once its top-bar
        // rows differ from the first copy.
        Emulator.await(() -> {
            int[] now = new int[before.length];
            screen.getRGB(now, 0, App.screenWidth, 0, 0, App.screenWidth, Theme.barHeight);
            return !java.util.Arrays.equals(before, now);
        });
    }

    @Test
    public void keysScrollByLineAndScreenAndTheScrollbarJumps() throws Exception {
        Emulator.read(1);
        int visible = Emulator.intField(App.reader, "visibleLines");
        key(Emulator.keyCode(Canvas.DOWN));
        // One DOWN or UP moves one line; keys 9 and 3 move a whole screen of visibleLines.
        assertEquals(2, topLine());
        key(Emulator.keyCode(Canvas.UP));
        assertEquals(1, topLine());
        key(Canvas.KEY_NUM9);
        assertEquals(1 + visible, topLine());
        key(Canvas.KEY_NUM3);
        assertEquals(1, topLine());
        int lineTotal = Emulator.intField(App.reader, "lineTotal");
        int y = Theme.barHeight + Theme.textAreaHeight / 2;
        // A tap on the scrollbar halfway down the text area jumps about halfway: with lineTotal 60
        // the top becomes 29.
        PMM.mainScreen.pointerPressed(Theme.leftMargin + 1, y);
        PMM.mainScreen.pointerReleased(Theme.leftMargin + 1, y);
        assertEquals(lineTotal / 2 - 1, topLine());
        // A tap at the scrollbar's top opens the first line.
        PMM.mainScreen.pointerPressed(Theme.leftMargin + 1, Theme.barHeight);
        PMM.mainScreen.pointerReleased(Theme.leftMargin + 1, Theme.barHeight);
        assertEquals(1, topLine());
        // A chapter shorter than the screen opens at its first line, and UP keeps it there.
        String path = App.chapterPath;
        // The path is swapped for a short chapter and restored in finally, because later tests in
        // this JVM read App.chapterPath.
        App.chapterPath = "/rules/";
        try {
            Emulator.read(2);
            assertEquals(1, topLine());
            key(Emulator.keyCode(Canvas.UP));
            assertEquals(1, topLine());
        } finally {
            App.chapterPath = path;
        }
    }

    @Test
    public void holdingInTheTextAreaScrollsOnUntilReleased() throws Exception {
        Emulator.read(1);
        int x = App.screenWidth / 2;
        int y = Theme.barHeight + Theme.textAreaHeight * 3 / 4;
        PMM.mainScreen.pointerPressed(x, y);
        // Only the press is sent; the reader keeps scrolling while the pointer is held, so topLine
        // reaches 3 without further events.
        Emulator.await(() -> topLine() >= 3);
        PMM.mainScreen.pointerReleased(x, y);
        int stopped = topLine();
        // After the release nothing may move for 1.2 seconds.
        Thread.sleep(1200);
        assertEquals(stopped, topLine());
    }

    @Test
    public void arrowsChangeChapterAndZeroSavesThenOpensTheFirst() throws Exception {
        Emulator.read(1);
        key(Emulator.keyCode(Canvas.RIGHT));
        assertEquals(2, page());
        key(Emulator.keyCode(Canvas.LEFT));
        assertEquals(1, page());
        key(Emulator.keyCode(Canvas.RIGHT));
        // Key 0 saves chapter 2 as the bookmark before it opens App.firstChapter, as record 1
        // shows.
        key(Canvas.KEY_NUM0);
        assertEquals(App.firstChapter, page());
        assertEquals("2", bookmark()[0]);
    }

    @Test
    public void keyOneCyclesTheFontSizes() throws Exception {
        Emulator.read(1);
        key(Canvas.KEY_NUM1);
        assertEquals(2, App.reader.fontSize);
        // Size 2 has an 18-pixel line, so visibleLines is textAreaHeight / 18, rounded down.
        assertEquals(18, App.reader.font.lineHeight);
        assertEquals(Theme.textAreaHeight / 18, Emulator.intField(App.reader, "visibleLines"));
        key(Canvas.KEY_NUM1);
        assertEquals(1, App.reader.fontSize);
        assertEquals(14, App.reader.font.lineHeight);
    }

    @Test
    public void keySevenReloadsTheThemeAndLaysOutAgain() throws Exception {
        Emulator.read(1);
        Image background = Theme.backgroundImage;
        Object topBar = Emulator.field(App.reader, "buffer");
        key(Canvas.KEY_NUM7);
        assertNotSame(background, Theme.backgroundImage);
        // The buffer is compared by identity, so only a newly built object passes.
        assertNotSame(topBar, Emulator.field(App.reader, "buffer"));
    }

    @Test
    public void chapterSoundPlaysWhileReadingAndStopsOnLeaving() throws Exception {
        Emulator.read(1);
        Object sound = Emulator.field(App.reader, "soundPlayer");
        // playing is read from the sound object's own class, so it must be declared there.
        assertEquals(Boolean.TRUE, Emulator.field(sound, "playing"));
        key(Emulator.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, Emulator.field(sound, "playing"));
    }
}
