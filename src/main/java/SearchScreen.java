/*
 * Keeps typed glyph codes in a fixed 32-slot array with a count, plus the last key, its tap index
 * and the time of that key for multi-tap. onAction clears the input and shows the screen. Keys and
 * taps feed type, which edits the codes and then redraws buffer: the panel, the typed text in the
 * upper middle, the keypad and the soft keys. Select hands codes, count and mode to the reader.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The search input: the typed codes, laid as the reader lays a line, in the panel above a
 * MultiTapKeypad. A key, or a tap on its cell, types its first code; pressing it again within a
 * second steps through its codes. A key with no codes switches the key map. Select searches, Back
 * returns to the reader.
 */
public final class SearchScreen extends Canvas {
    private Image buffer;

    private MultiTapKeypad keypad;

    /**
     * The key map in use, cycling 0, 1, 2; it is passed to the keypad at construction and again on
     * each switch.
     */
    private int keyMode = 2;

    private int[] codes = new int[32];

    private int count;

    private int mode;

    private int lastKey;

    private int tap;

    private long lastTime;

    public SearchScreen() {
        this.setFullScreenMode(true);
        this.buffer = Image.createImage(App.screenWidth, App.screenHeight);
        this.keypad = new MultiTapKeypad(this.buffer.getGraphics(), this.keyMode);
    }

    /**
     * Shows the screen with nothing typed; the mode goes on to BookReader.startSearch.
     */
    public final void onAction(int mode) {
        this.mode = mode;
        this.count = 0;
        this.lastKey = 0;
        this.redraw();
        PMM.display.setCurrent(this);
    }

    private void redraw() {
        Graphics graphics = this.buffer.getGraphics();
        TextScreen.drawPanel(graphics, Theme.backgroundImage);
        int[] typed = new int[this.count];
        // The codes are copied reversed into a fresh array, because the font lays codes right to
        // left with the last code first, the way Strings stores its texts.
        ByteUtil.reverse(this.codes, typed, this.count);
        App.bitmapFont.drawBox(graphics, typed, App.screenWidth / 4, App.screenHeight / 4,
                App.screenWidth / 2, App.screenHeight / 4, false);
        this.keypad.paint();
        MenuItem.draw(graphics, 0, 1);
        this.repaint();
    }

    protected final void paint(Graphics g) {
        g.drawImage(this.buffer, 0, 0, 0);
    }

    protected final void keyPressed(int keyCode) {
        if (this.getGameAction(keyCode) == FIRE || MenuItem.isSelectKey(keyCode)) {
            App.reader.startSearch(this.codes, this.count, this.mode);
        } else if (MenuItem.isBackKey(keyCode)) {
            TextScreen.goBack();
        } else {
            this.type(keyCode);
        }
    }

    protected final void pointerPressed(int x, int y) {
        int softKey = MenuItem.keyAt(x, y);
        if (softKey >= 0) {
            // A tap on a soft key is replayed as the matching key code, -6 for select or -7 for
            // back, so taps and key presses share one path.
            this.keyPressed(softKey == 1 ? -6 : -7);
        } else if (y >= App.screenHeight / 2) {
            // Only taps on the lower half of the screen reach the keypad, and keypad.keyAt's
            // result is handled like a key code.
            this.type(this.keypad.keyAt(x, y));
        }
    }

    /**
     * Cells run 1..9, then *, 0 and #.
     */
    private void type(int key) {
        // Key '1' gives cell 0 and '9' gives cell 8; any code other than '1'..'9', '*', '0' or '#'
        // falls outside 0..11 and is ignored.
        int cell = key == '*' ? 9 : key == '0' ? 10 : key == '#' ? 11 : key - '1';
        if (cell < 0 || cell > 11) {
            return;
        }
        int[] keyCodes = this.keypad.keyMap[cell];
        long now = System.currentTimeMillis();
        if (keyCodes.length == 0) {
            this.keyMode = (this.keyMode + 1) % 3;
            this.keypad.setKeyMode(this.keyMode);
            // lastKey becomes 0, so the next press is never taken as a repeat of the switch key.
            key = 0;
        } else if (key == this.lastKey && now - this.lastTime < 1000) {
            this.tap = (this.tap + 1) % keyCodes.length;
            this.codes[this.count - 1] = keyCodes[this.tap];
        } else if (this.count < this.codes.length) {
            this.tap = 0;
            this.codes[this.count++] = keyCodes[0];
        }
        this.lastKey = key;
        this.lastTime = now;
        this.redraw();
    }
}
