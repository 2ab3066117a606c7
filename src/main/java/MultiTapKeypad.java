/*
 * Draws a 3-column, 4-row on-screen keypad in the lower half of the screen and maps touch points
 * to keypad key codes. setKeyMode picks one of three 12-entry label tables. paint reads the chosen
 * table in row-major order and labels each cell through App.bitmapFont.drawBox. keyAt records the
 * touched cell so the next paint highlights it.
 */
import javax.microedition.lcdui.Graphics;

public final class MultiTapKeypad {
    /**
     * Each row lists the glyph codes drawn as one cell's label; the eleventh row is empty, so that
     * cell shows no text.
     */
    private static final int[][] multiTapLetters = {
            { 0xa0, 0x9e, 0x9f, 0xbc, 0x98 }, { 0xbe, 0xbf, 0xc0 },
            { 0xc1, 0xc2, 0xc3 }, { 0xc4, 0xc5, 0xc6 }, { 0xc7, 0xc8, 0xc9 },
            { 0xca, 0xcb, 0xcc }, { 0xcd, 0xce, 0xcf, 0xd0 },
            { 0xd1, 0xd2, 0xd3 }, { 0xd4, 0xd5, 0xd6, 0xd7 },
            { 0xba, 0x9f, 0x9f }, { }, { 0xa3, 0xa4, 0xa5, 0xa1, 0x5b, 0x8 } };

    private static final int[][] multiTapLettersAlt = {
            { 0xa0, 0x01, 0x9f, 0x3, 0x98 }, { 0x15, 0x89, 0x19, 0x1d },
            { 0x7, 0x5, 0x9, 0xb, 0x4 }, { 0x35, 0x39, 0x3d, 0x41 },
            { 0x2d, 0x2f, 0x31, 0x33, 0x95 }, { 0x21, 0x8d, 0x25, 0x29 },
            { 0x6d, 0x0f, 0x71, 0x79 }, { 0x59, 0x5d, 0x61, 0x91, 0x65, 0x69 },
            { 0x45, 0x49, 0x4D, 0x51 }, { 0xbb, 0x9f, 0x9f }, { },
            { 0xa3, 0xa4, 0xa5, 0xa1, 0xc2, 0xcb } };

    private static final int[][] singleKeyCodes = { { 0xa3 }, { 0xa4 },
            { 0xa5 }, { 0xa6 }, { 0xa7 }, { 0xa8 }, { 0xa9 }, { 0xaa },
            { 0xab }, { 0x9f, 0x9f, 0xba }, { 0xa2 }, { } };

    int[][] keyMap;

    private Graphics graphics;

    private Rect area;

    private int cellHeight;

    private int cellWidth;

    /**
     * Selected cell number - 1
     */
    private int selectedCell = -1;

    public final int keyAt(int screenX, int screenY) {
        int dx = screenX - this.area.getX();
        int dy = screenY - this.area.getY();
        // The column plus the row times 3 gives the cell number, and 49 is added for '1': cell 80
        // by 40 and offset (170, 130) give 1 + 2 + 9 + 48 = 60, which is cell 11.
        int key = 1 + dx / this.cellWidth + dy / this.cellHeight * 3 + 48;
        this.selectedCell = key - 49;
        // The bottom row maps to the MIDP key codes for '*', '0' and '#', so key 60 returns 35.
        if (key == 58)
            key = 42;
        if (key == 59)
            key = 48;
        if (key == 60)
            key = 35;
        return key;
    }

    public MultiTapKeypad(Graphics g, int type) {
        this.graphics = g;
        this.area = new Rect(Theme.leftMargin,
                App.screenHeight / 2, Theme.textAreaWidth + Theme.innerMargin,
                App.screenHeight / 2 - Theme.barHeight);
        // Integer division may leave a few pixels at the right and bottom of the area outside
        // every cell.
        this.cellWidth = this.area.getWidth() / 3;
        this.cellHeight = this.area.getHeight() / 4;
        this.setKeyMode(type);
    }

    public final void setKeyMode(int mode) {
        // Any other mode leaves keyMap unchanged.
        switch (mode) {
        case 0:
            this.keyMap = singleKeyCodes;
            break;
        case 1:
            this.keyMap = multiTapLettersAlt;
            break;
        case 2:
            this.keyMap = multiTapLetters;
            break;
        }
    }

    public final void paint() {
        this.graphics.setColor(Theme.backgroundColor);
        this.graphics.fillRect(this.area.getX(), this.area.getY(), this.area
                .getWidth(), this.area.getHeight());
        // drawBox draws its outline and highlight fill in this color; the glyphs are copied from
        // the font image and are not tinted.
        this.graphics.setColor(Theme.highlightColor);
        // Draw each key of the 4x3 grid, highlighting the selected one
        int row = 0;
        while (row < 4) {
            int col = 0;
            while (col < 3) {
                // row * 3 + col matches the cell number keyAt stores, so the touched cell gets the
                // filled box.
                App.bitmapFont.drawBox(this.graphics, this.keyMap[row * 3
                        + col], this.area.getX() + col * this.cellWidth, this.area
                        .getY()
                        + row * this.cellHeight, this.cellWidth,
                        this.cellHeight, row * 3 + col == this.selectedCell);
                col++;
            }
            row++;
        }
    }
}
