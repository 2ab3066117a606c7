/*
 * Enters search words on the keypad screen and checks where the reader's search lands. Letters are
 * typed by pressing each key several times and read back from the screen's private codes and
 * count. A hit is checked by the reader's page and matchOffset, the byte just past the match,
 * where the next search starts. When no match remains, a TextScreen with Strings.notFoundText
 * appears and a key returns to the reader.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: the search input and the search through every chapter. */
public class SearchTest {
    @BeforeClass
    public static void startUp() throws Exception {
        Emulator.mainMenu();
    }

    /**
     * Search is the reader's popup second row, reached with one DOWN before FIRE.
     */
    private static SearchScreen searchScreen() throws Exception {
        Emulator.read(1);
        PMM.mainScreen.keyPressed(Emulator.LEFT_SOFT);
        Emulator.await(() -> Emulator.current() == App.menuScreen);
        App.menuScreen.keyPressed(Emulator.keyCode(Canvas.DOWN));
        App.menuScreen.keyPressed(Emulator.FIRE);
        Emulator.await(() -> Emulator.current() == App.keyScreen);
        return App.keyScreen;
    }

    /** Types each key its count of times; a new letter on the same key waits out the second. */
    private static void type(SearchScreen screen, String keys) throws Exception {
        // keys holds pairs of key and count: "7251" is key 7 twice, then key 5 once. A char such
        // as '7' equals Canvas.KEY_NUM7, so it goes to keyPressed as it is.
        char last = 0;
        for (int i = 0; i < keys.length(); i += 2) {
            // Only the same key as the previous pair waits 1.1 s; in "9432227321" the keys 9, 3,
            // 2, 7, 2 never repeat back to back, so nothing waits.
            if (keys.charAt(i) == last) {
                Thread.sleep(1100);
            }
            last = keys.charAt(i);
            for (int n = keys.charAt(i + 1) - '0'; n > 0; n--) {
                screen.keyPressed(last);
            }
        }
    }

    private static int[] typed() throws Exception {
        // codes may be longer than count, so only the first count entries are copied.
        int[] codes = new int[Emulator.intField(App.keyScreen, "count")];
        System.arraycopy((int[]) Emulator.field(App.keyScreen, "codes"), 0, codes, 0, codes.length);
        return codes;
    }

    /** Whether the text area shows the highlight colour. */
    private static boolean highlighted() {
        // Only the text area is scanned, so highlight elsewhere, such as the scrollbar's thumb,
        // does not count.
        int width = Theme.textAreaWidth;
        int[] rgb = new int[width * Theme.textAreaHeight];
        App.getScreenshot().getRGB(rgb, 0, width, Theme.leftMargin + Theme.innerMargin,
                Theme.barHeight, width, Theme.textAreaHeight);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == Theme.highlightColor) {
                return true;
            }
        }
        return false;
    }

    private static int matchEnd() throws Exception {
        return Emulator.intField(App.reader, "matchOffset");
    }

    @Test
    public void aWordOfChapterThreeIsFoundTwiceThenNotAgain() throws Exception {
        SearchScreen screen = searchScreen();
        type(screen, "94322273" + "21");
        // Five pairs give five codes, one for each key after its presses.
        assertArrayEquals(new int[] {215, 194, 191, 207, 190}, typed());
        screen.keyPressed(Emulator.FIRE);
        // The search began in chapter 1 and went on into chapter 3.
        assertEquals(3, Emulator.intField(App.reader, "page"));
        byte[] chapter = (byte[]) Emulator.field(App.reader, "pageData");
        // ISO-8859-1 maps each byte to the char of the same value, so this finds the typed codes
        // 215, 194, 191, 207, 190 among the chapter's bytes.
        int first = new String(chapter, "ISO-8859-1").indexOf("\u00d7\u00c2\u00bf\u00cf\u00be");
        // The hit's glyphs are offsets first..first+4; the next search goes on past it.
        assertEquals(first + 5, matchEnd());
        assertTrue(highlighted());
        // Left soft in the reader after a hit searches again from matchOffset, finding the next
        // place from first + 1 on.
        PMM.mainScreen.keyPressed(Emulator.LEFT_SOFT);
        int second = new String(chapter, "ISO-8859-1").indexOf("\u00d7\u00c2\u00bf\u00cf\u00be", first + 1);
        assertEquals(second + 5, matchEnd());
        // No later hit exists, so the third search ends in the not-found popup.
        PMM.mainScreen.keyPressed(Emulator.LEFT_SOFT);
        Emulator.await(() -> Emulator.current() instanceof TextScreen);
        // The popup must hold the very array Strings.notFoundText; the check is by identity.
        assertSame(Strings.notFoundText, Emulator.field(Emulator.current(), "textCodes"));
    }

    @Test
    public void aWordThatStandsNowhereShowsNotFoundAndAKeyReturns() throws Exception {
        SearchScreen screen = searchScreen();
        type(screen, "7251");
        screen.keyPressed(Emulator.FIRE);
        Emulator.await(() -> Emulator.current() instanceof TextScreen);
        TextScreen popup = (TextScreen) Emulator.current();
        assertSame(Strings.notFoundText, Emulator.field(popup, "textCodes"));
        popup.keyPressed(Emulator.FIRE);
        Emulator.await(() -> Emulator.current() == PMM.mainScreen);
        // The key leads back to the reader in state 1, not to the search screen.
        assertEquals(1, PMM.mainScreen.state);
    }

    @Test
    public void tapsTypeAndTheEmptyKeySwitchesToDigits() throws Exception {
        SearchScreen screen = searchScreen();
        // The keypad fills the screen's lower half in 3 columns and 4 rows. One and a half cells
        // right of leftMargin is the centre of the middle column, and 2 pixels below a row's top
        // lands inside that row.
        int cellWidth = (Theme.textAreaWidth + Theme.innerMargin) / 3;
        int cellHeight = (App.screenHeight / 2 - Theme.barHeight) / 4;
        // Row 0, column 1 is key 2; row 3, column 1 is key 0, empty among the letters.
        screen.pointerPressed(Theme.leftMargin + cellWidth * 3 / 2, App.screenHeight / 2 + 2);
        screen.pointerPressed(Theme.leftMargin + cellWidth * 3 / 2, App.screenHeight / 2 + cellHeight * 3 + 2);
        screen.keyPressed(Canvas.KEY_NUM2);
        // Key 2 gave 190 among the letters; after key 0 switched to digits, KEY_NUM2 gave 164.
        assertArrayEquals(new int[] {190, 164}, typed());
        screen.keyPressed(Emulator.RIGHT_SOFT);
        Emulator.await(() -> Emulator.current() == PMM.mainScreen);
    }

    @Test
    public void matchesRestartOnTheBreakingByteAndPassOverMarksButNotAChapterEnd() throws Exception {
        Emulator.read(1);
        // "ok" stands only in "book": the second o breaks the match and starts it again.
        App.reader.startSearch(new int[] {204, 200}, 2, 0);
        byte[] chapter = (byte[]) Emulator.field(App.reader, "pageData");
        // The end lies two bytes past the first place the pair of bytes stands.
        assertEquals(new String(chapter, "ISO-8859-1").indexOf("\u00cc\u00c8") + 2, matchEnd());
        String path = App.chapterPath;
        App.chapterPath = "/rules/";
        // Path and count are changed for the two short chapters and put back in finally.
        App.chapterCount = 2;
        try {
            // Chapter 1 ends in "zeb"; chapter 2 starts "ra", then holds z e 130 b 86 r a.
            App.reader.startSearch(new int[] {215, 194, 191, 207, 190}, 5, 0);
            // The z e b closing chapter 1 and the r a opening chapter 2 do not join into a hit, so
            // the match found lies inside chapter 2.
            assertEquals(2, Emulator.intField(App.reader, "page"));
            // The hit at offset 4 takes seven bytes, the marks with it.
            assertEquals(4 + 7, matchEnd());
        } finally {
            App.chapterPath = path;
            App.chapterCount = 3;
        }
    }
}
