/*
 * Selects glyphs in chapter 1 from the reader's popup and checks the codes the preview screen
 * receives. The popup's first row starts a selection; LEFT_SOFT then marks the start and later the
 * end. Each of the two steps shows a hint popup that FIRE must dismiss before the reader takes
 * keys again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 13: selecting glyphs and their preview. */
public class SelectionTest {
    private static void dismiss(int[] hint) throws Exception {
        Emulator.await(() -> Emulator.current() instanceof TextScreen);
        TextScreen popup = (TextScreen) Emulator.current();
        // The popup must hold the very hint array, compared by identity.
        assertSame(hint, Emulator.field(popup, "textCodes"));
        popup.keyPressed(Emulator.FIRE);
        Emulator.await(() -> Emulator.current() == PMM.mainScreen);
    }

    @Test
    public void startTwoGlyphsOnAndEndALineDownPreviewsExactlyThoseGlyphs() throws Exception {
        Emulator.mainMenu();
        Emulator.read(1);
        PMM.mainScreen.keyPressed(Emulator.LEFT_SOFT);
        Emulator.await(() -> Emulator.current() == App.menuScreen);
        App.menuScreen.keyPressed(Emulator.FIRE);
        dismiss(Strings.startSelectText);
        PMM.mainScreen.keyPressed(Emulator.keyCode(Canvas.LEFT));
        PMM.mainScreen.keyPressed(Emulator.keyCode(Canvas.LEFT));
        PMM.mainScreen.keyPressed(Emulator.LEFT_SOFT);
        dismiss(Strings.endSelectText);
        PMM.mainScreen.keyPressed(Emulator.keyCode(Canvas.DOWN));
        PMM.mainScreen.keyPressed(Emulator.LEFT_SOFT);
        Emulator.await(() -> Emulator.current() == App.previewScreen);
        // From the third glyph of the top line to the fourth of the next, reversed for the panel.
        byte[] data = (byte[]) Emulator.field(App.reader, "pageData");
        int[] offsets = (int[]) Emulator.field(App.reader, "pageOffsets");
        int top = Emulator.intField(App.reader, "topLine");
        // With offsets[top] at 100 and offsets[top + 1] at 130, from is 102 and to is 134, so 32
        // codes are expected, data[133] first.
        int from = offsets[top] + 2;
        int to = offsets[top + 1] + 4;
        int[] expected = new int[to - from];
        for (int i = from; i < to; i++) {
            // Filling from the back puts the last selected byte at index 0.
            expected[to - 1 - i] = data[i] & 0xff;
        }
        assertArrayEquals(expected, (int[]) Emulator.field(App.previewScreen, "textCodes"));
        App.previewScreen.keyPressed(Emulator.FIRE);
        Emulator.await(() -> Emulator.current() == PMM.mainScreen);
    }
}
