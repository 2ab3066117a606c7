/**
 * Derives keypad geometry from App.screenHeight and Theme values read at call time, so
 * layoutKeypad must run after those are set; a 300-pixel screen gives 20-pixel cells and a width
 * of 30.
 */
public final class KeypadLayout {
    private static int cellSize;

    private static int keypadWidth;

    private static int keypadTop;

    private static int keypadLeft;

    private static int keypadRow;

    public static void layoutKeypad() {
        cellSize = App.screenHeight / 15;
        keypadWidth = cellSize * 3 / 2;
        keypadTop = Theme.textAreaWidth - cellSize * 3;
        keypadLeft = Theme.leftMargin + Theme.innerMargin + cellSize / 2;
        keypadRow = Theme.barHeight + Theme.textAreaHeight - cellSize;
    }
}
