/*
 * Holds menu entry data: the label codes and the id the menus dispatch on. It also provides static
 * soft-key helpers: draw labels the bottom bar, isSelectKey and isBackKey match key codes -6 and
 * -7, and keyAt maps a tap in the bar to the same left and right sense.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A menu entry, and the soft keys: the left one selects, the right one goes back.
 */
public final class MenuItem {
    int[] label;

    int id;

    public MenuItem(int length) {
        this.label = new int[length];
    }

    /**
     * Draws the soft-key labels into the bottom bar: the left key's by softKeyMode (10 menu,
     * 4 next, others ok), the right key's back.
     */
    public static void draw(Graphics graphics, int screenState, int softKeyMode) {
        // Centres the font's line vertically in the bottom bar. Each label gets a third of the
        // screen width; the left one starts at the left margin and the right one ends at the right
        // margin.
        int y = App.screenHeight - Theme.barHeight
                + (Theme.barHeight - App.bitmapFont.lineHeight) / 2;
        int width = App.screenWidth / 3;
        int[] left = softKeyMode == 10 ? Strings.menuLabel
                : softKeyMode == 4 ? Strings.nextLabel : Strings.okLabel;
        // The count passed is the last index, length - 1, the way drawScrolling and TextPanel take
        // it.
        App.bitmapFont.drawScrolling(graphics, left, left.length - 1, Theme.leftMargin, y, width,
                0, false);
        App.bitmapFont.drawScrolling(graphics, Strings.backLabel, Strings.backLabel.length - 1,
                App.screenWidth - Theme.leftMargin - width, y, width, 1, false);
    }

    public static boolean isSelectKey(int keyCode) {
        return keyCode == -6;
    }

    public static boolean isBackKey(int keyCode) {
        return keyCode == -7;
    }

    /**
     * 1 on the left soft key's third of the bottom bar, 0 on the right one's, else -1.
     */
    public static int keyAt(int x, int y) {
        // Example on a 240x320 screen with barHeight 20: a tap at y 305 gives 1 at x 50, 0 at x
        // 200 and -1 at x 120; any tap at y 250 gives -1.
        if (y < App.screenHeight - Theme.barHeight) {
            return -1;
        }
        if (x < App.screenWidth / 3) {
            return 1;
        }
        return x >= App.screenWidth * 2 / 3 ? 0 : -1;
    }
}
