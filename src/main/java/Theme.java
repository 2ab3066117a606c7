/*
 * Holds static layout values and images shared by all screens; App.reloadResources fills them
 * before any screen draws. The colours are fixed RGB values. contains tests against the text area
 * only, which lies to the right of the scrollbar column.
 */
import javax.microedition.lcdui.Image;

/**
 * Sizes, colours and images of the screens. App.reloadResources sets the sizes and images: the
 * top and bottom bars are barHeight high, the text area lies between them, leftMargin in from
 * both sides, with the innerMargin column (the scrollbar's) on its left.
 */
public final class Theme {
    static int leftMargin;

    static int innerMargin;

    static int barHeight;

    static int textAreaWidth;

    static int textAreaHeight;

    static int highlightColor = 0x66aaee;

    static int backgroundColor = 0xfffff4;

    static Image backgroundImage;

    static Image loadingIcon;

    /**
     * True inside the text area.
     */
    static boolean contains(int x, int y) {
        return new Rect(leftMargin + innerMargin, barHeight, textAreaWidth, textAreaHeight)
                .contains(x, y);
    }
}
