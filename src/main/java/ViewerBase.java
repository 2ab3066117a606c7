/*
 * A Canvas base for the main screen and the contents list that always paints App's screen buffer
 * rather than drawing on screen directly. In state 1, keys and pointer events go to App.reader;
 * otherwise it runs a scrolling list over pages, with subclasses supplying selectItem and
 * openParent. redraw moves firstRow so the selected entry is visible, draws the rows into the
 * buffer through the graphics given at construction, then repaints.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The main screen. It shows the screen buffer that the reader (state 1) or the contents list
 * (state 2) draws on, and hands keys and the pointer to the one shown. The list's entries sit at
 * pages[1..pageCount]; index is the selected one.
 */
public abstract class ViewerBase extends Canvas {
    PageEntry[] pages;

    int pageCount;

    int index = 1;

    int savedIndex;

    /**
     * The parent list, 0 at the top.
     */
    int parentList;

    int contentWidth;

    int contentHeight;

    int marginX;

    int marginY;

    int state;

    private Graphics graphics;

    /**
     * The first entry shown.
     */
    private int firstRow = 1;

    public ViewerBase(Graphics graphics) {
        this.setFullScreenMode(true);
        this.graphics = graphics;
    }

    abstract void selectItem();

    abstract void openParent();

    private int rowHeight() {
        return App.bitmapFont.lineHeight + 6;
    }

    /**
     * Draws the entries that fit, scrolled so the selected one shows, and repaints.
     */
    final void redraw() {
        // rows is the number of whole rows that fit: contentHeight 200 with a row height of 18
        // gives 11. Example: index 15 with firstRow 1 moves firstRow to 15-11+1 = 5, so rows 5 to
        // 15 show.
        int rows = this.contentHeight / this.rowHeight();
        if (this.index < this.firstRow) {
            this.firstRow = this.index;
        } else if (this.index >= this.firstRow + rows) {
            this.firstRow = this.index - rows + 1;
        }
        this.graphics.drawImage(Theme.backgroundImage, 0, 0, 0);
        this.graphics.setColor(Theme.highlightColor);
        // Drawing also stops at pageCount, so a short list leaves the rest of the background
        // showing.
        for (int i = this.firstRow; i <= this.pageCount && i < this.firstRow + rows; i++) {
            App.bitmapFont.drawBox(this.graphics, this.pages[i].codes, this.marginX,
                    this.marginY + (i - this.firstRow) * this.rowHeight(), this.contentWidth,
                    this.rowHeight(), i == this.index);
        }
        this.repaint();
    }

    final void reset() {
        // Resets only the scroll position; the caller sets index, as onAction case 3 does.
        this.firstRow = 1;
    }

    final void unloadPages() {
        this.pages = null;
    }

    public final void showMenu() {
        App.showMenu();
    }

    public final void continueReading() {
        App.reader.restorePosition(0, 0, 10);
    }

    protected final void paint(Graphics g) {
        g.drawImage(App.getScreenshot(), 0, 0, 0);
    }

    protected final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (this.state == 1) {
            try {
                // An IOException from the reader ends handling of the key without changing the
                // screen.
                App.reader.onKey(keyCode, action);
            } catch (IOException e) {
            }
        } else if (action == FIRE || MenuItem.isSelectKey(keyCode)) {
            this.selectItem();
        } else if (MenuItem.isBackKey(keyCode)) {
            this.openParent();
        } else if (action == UP || action == DOWN) {
            this.index += action == UP ? -1 : 1;
            // Clamped to 1..pageCount; with an empty list, pageCount 0 still gives index 1.
            this.index = Math.max(1, Math.min(this.pageCount, this.index));
            this.redraw();
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (this.state == 1) {
            // The reader receives pointer presses as 2 and releases as 1; in the list, presses are
            // ignored and only releases act.
            App.reader.onPointer(2, x, y);
        }
    }

    /**
     * In the list a tap on an entry opens it, and the right soft key's area goes back.
     */
    protected final void pointerReleased(int x, int y) {
        // Example: y 50 with marginY 20 and a row height of 18 gives (50-20)/18 = 1, the entry at
        // firstRow + 1.
        int row = this.firstRow + (y - this.marginY) / this.rowHeight();
        if (this.state == 1) {
            App.reader.onPointer(1, x, y);
        } else if (MenuItem.keyAt(x, y) == 0) {
            this.openParent();
        } else if (y >= this.marginY && row <= this.pageCount) {
            this.index = row;
            this.selectItem();
        }
    }
}
