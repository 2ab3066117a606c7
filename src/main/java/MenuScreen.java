/*
 * A full-screen Canvas that shows buffer. The caller draws the buffer first, and drawItems then
 * paints one row per item over the central panel. The caller sets state, calls layout, fills items
 * and itemCount and supplies buffer; finish then selects item 1, draws and makes the screen
 * current. Keys and taps move or pick the selection. choose sends the chosen item's id to the
 * reader or to onAction, depending on state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Items in the panel that the caller frames in buffer. State 1 is the reader's menu, whose choice
 * goes to BookReader.onCommand; state 0 is the main menu, whose choice goes to onAction.
 */
public final class MenuScreen extends Canvas {
    /**
     * 1 for the reader's menu and 0 for the main menu; the back key acts only in state 1.
     */
    int state;

    int menuX;

    int menuY;

    int menuWidth;

    int menuHeight;

    int itemCount;

    /**
     * Items sit at items[1..itemCount].
     */
    MenuItem[] items;

    Image buffer;

    /**
     * Index of the selected item, 1..itemCount; finish resets it to 1.
     */
    private int selected;

    public MenuScreen() {
        this.setFullScreenMode(true);
    }

    /**
     * The panel is half the screen, in its middle, as TextScreen draws it.
     */
    final void layout() {
        this.menuX = App.screenWidth / 4;
        this.menuY = App.screenHeight / 4;
        this.menuWidth = App.screenWidth / 2;
        this.menuHeight = App.screenHeight / 2;
    }

    final void finish() {
        this.selected = 1;
        this.drawItems();
        PMM.display.setCurrent(this);
    }

    private void drawItems() {
        Graphics graphics = this.buffer.getGraphics();
        // Rows share the panel height by integer division: 160 pixels with 3 items gives rows of
        // 53, leaving one pixel below the last row. An itemCount of 0 throws ArithmeticException
        // here.
        int rowHeight = this.menuHeight / this.itemCount;
        for (int i = 1; i <= this.itemCount; i++) {
            int rowY = this.menuY + (i - 1) * rowHeight;
            graphics.setColor(Theme.backgroundColor);
            // Each row is cleared 2 pixels in from its edges, so a 2-pixel border of whatever lies
            // beneath each row is kept.
            graphics.fillRect(this.menuX + 2, rowY + 2, this.menuWidth - 4, rowHeight - 4);
            graphics.setColor(Theme.highlightColor);
            App.bitmapFont.drawBox(graphics, this.items[i].label, this.menuX + 2, rowY + 2,
                    this.menuWidth - 4, rowHeight - 4, i == this.selected);
        }
        this.repaint();
    }

    protected final void paint(Graphics g) {
        g.drawImage(this.buffer, 0, 0, 0);
    }

    protected final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == FIRE || MenuItem.isSelectKey(keyCode)) {
            this.choose();
        } else if (MenuItem.isBackKey(keyCode) && this.state == 1) {
            TextScreen.goBack();
        } else if (action == UP || action == DOWN) {
            this.selected += action == UP ? -1 : 1;
            // Clamped rather than wrapped, so UP on item 1 stays on item 1.
            this.selected = Math.max(1, Math.min(this.itemCount, this.selected));
            this.drawItems();
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (new Rect(this.menuX, this.menuY, this.menuWidth, this.menuHeight).contains(x, y)) {
            // Maps the tap's offset within the panel to a row: with menuHeight 160, 3 items and a
            // tap 60 pixels below menuY, 60*3/160 = 1, which selects item 2.
            this.selected = (y - this.menuY) * this.itemCount / this.menuHeight + 1;
            this.choose();
        }
    }

    private void choose() {
        if (this.state == 1) {
            App.reader.onCommand(this.items[this.selected].id);
        } else {
            this.onAction(this.items[this.selected].id);
        }
    }

    /**
     * The main menu's actions: 2 continue reading, 3 contents, 4 exit; any other shows the main
     * menu.
     */
    final void onAction(int id) {
        switch (id) {
        case 2:
            // The cover is shown on a thread of its own, as PMM does for the splash, so the event
            // thread is not held while it runs.
            new Thread(new Runnable() {
                public void run() {
                    new SplashScreen().showCover();
                }
            }).start();
            break;
        case 3:
            // Loads contents list 1, selects its first entry, scrolls back to the top and opens
            // the list.
            PMM.pageViewer.loadIndex(1);
            PMM.pageViewer.index = 1;
            PMM.pageViewer.reset();
            PMM.pageViewer.openMenu();
            break;
        case 4:
            new SplashScreen().showEndScreen();
            break;
        default:
            App.showMenu();
            break;
        }
    }
}
