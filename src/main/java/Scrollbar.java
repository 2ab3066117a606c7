/*
 * Outlines the scrollbar column over the full text-area height and fills the thumb starting
 * thumbOffset pixels below the top bar. contains tests the same column, so taps and drawing agree.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The reader's scrollbar, in the innerMargin column left of the text area.
 */
public final class Scrollbar {
    public static void draw(Graphics graphics, int thumbLength, int thumbOffset) {
        graphics.setColor(Theme.highlightColor);
        // drawRect covers width+1 by height+1 pixels, hence the -1s, which make the outline match
        // the filled column exactly.
        graphics.drawRect(Theme.leftMargin, Theme.barHeight, Theme.innerMargin - 1,
                Theme.textAreaHeight - 1);
        graphics.fillRect(Theme.leftMargin, Theme.barHeight + thumbOffset, Theme.innerMargin,
                thumbLength);
    }

    public static boolean contains(int x, int y) {
        return new Rect(Theme.leftMargin, Theme.barHeight, Theme.innerMargin,
                Theme.textAreaHeight).contains(x, y);
    }
}
