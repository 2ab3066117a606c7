/*
 * Draws text from a glyph strip image whose per-code offsets and widths come from a companion
 * metrics resource. loadFont must run first: it fills the offset, draw-width and advance-width
 * tables and the line height that every drawing method reads. Text is laid out right to left.
 * drawBox, drawParagraph and drawScrolling modes 1 and 2 put the first code at the right and each
 * later one to its left. Mode 0 of drawScrolling starts with the last code at the left and moves
 * right.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image fontImage;

    /**
     * Left edge, in the font image, of each code's glyph.
     */
    private int[] charX = new int[256];

    /**
     * Advance widths used for layout and measuring, kept apart from the widths drawChar copies
     * with.
     */
    short[] charWidths = new short[256];

    /**
     * Widths of the glyph regions copied from the image, kept so that zero-advance codes still
     * draw.
     */
    private short[] originalWidths = new short[256];

    /**
     * Pixel height of every glyph and of one text line.
     */
    int lineHeight;

    BitmapFont() {
    }

    public final int loadFont(int size) {
        try {
            // Clamps the size to 1..App.maxFontSize; the lower bound is applied last, so it wins
            // if the maximum is below 1.
            if (size > App.maxFontSize) {
                size = App.maxFontSize;
            }

            if (size <= 0) {
                size = 1;
            }

            this.fontImage = null;
            this.fontImage = Image.createImage("/gfx/font" + size + ".fnt");
            InputStream inputStream = new ResourceLoader()
                    .openResource("/gfx/font" + size + ".bin");
            // The metrics stream starts with one byte of line height, then three bytes for each
            // code from 1 to 247.
            this.lineHeight = inputStream.read();
            try {
                for (short i = 1; i <= 247; ++i) {
                    // Offsets are stored as two bytes combined as 100 * first + second, so bytes 3
                    // and 45 give x = 345.
                    this.charX[i] = 100 * inputStream.read() + inputStream.read();
                    this.charWidths[i] = (short) inputStream.read();
                    this.originalWidths[i] = this.charWidths[i];
                    // Codes 125..136 are drawn without advancing
                    if (i > 124 && i < 137)
                        this.charWidths[i] = 0;
                }
            } catch (Exception e) {
            }

            // A failed read leaves the remaining codes with their earlier values; the stream is
            // still closed and loading goes on.
            inputStream.close();

            // Codes 0, 254 and 255 have no metrics entry and get width 1 for both advancing and
            // drawing; codes 248 to 253 are not set here.
            this.charWidths[0] = (this.originalWidths[0] = 1);
            this.charWidths[254] = (this.originalWidths[254] = 1);
            this.charWidths[255] = (this.originalWidths[255] = 1);

            // Returns how many whole lines fit on the screen, for example 320 / 20 = 16.
            return App.screenHeight / this.lineHeight;
        } catch (Throwable thrown) {
            // rethrow throws by itself; the outer throw only tells the compiler that this path
            // ends.
            throw rethrow(thrown);
        }
    }

    /**
     * Copies the region at (charX, 0), draw width by line height, with no transform and with its
     * top-left corner at the destination.
     */
    public final void drawChar(Graphics graphics, int charCode, int dstX,
            int dstY) {
        graphics.drawRegion(this.fontImage, this.charX[charCode], 0,
                this.originalWidths[charCode], this.lineHeight, 0, dstX, dstY,
                0);
    }

    /**
     * Sums advance widths, so zero-advance codes add nothing: widths 5, 0 and 7 give 12, and an
     * empty array gives 0.
     */
    public final int measureWidth(int[] codes) {
        int totalWidth = 0;
        for (int i = 0; i <= codes.length - 1; ++i) {
            totalWidth += this.charWidths[codes[i]];
        }
        return totalWidth;
    }

    public final void drawBox(Graphics graphics, int[] codes, int boxX,
            int boxY, int boxWidth, int boxHeight, boolean highlight) {
        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.drawRect(boxX, boxY, boxWidth, boxHeight);

        // The fill is inset 2 pixels on each side in the current color, leaving a gap inside the
        // outline.
        if (highlight)
            graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
        int textWidth = 0;
        int codesLen = codes.length - 1;
        for (int i = 0; i <= codesLen; ++i) {
            textWidth += this.charWidths[codes[i]];
        }
        // lastX is the right edge of the centered text: box x 10, width 60 and text width 40 give
        // 10 + 60 - 10 = 60, so the first code ends at x 60.
        int lastX = boxX + boxWidth - (boxWidth - textWidth) / 2;
        // Centers the line vertically, so a height of 30 with a line of 20 gives an offset of 5.
        int textY = boxY + (boxHeight - this.lineHeight) / 2;
        for (int j = 0; j <= codesLen; ++j) {
            lastX -= this.charWidths[codes[j]];
            // A code that would start left of the box is dropped, and so is every code after it.
            if (lastX < boxX)
                break;
            this.drawChar(graphics, codes[j], lastX, textY);
        }
    }

    /**
     * Mode 0 draws drawCodes from index count down to 0, moving right from startX. Modes 1 and 2
     * draw index 0 first, right-aligned at startX + maxWidth, moving left. Returns true when the
     * text did not fit; any other mode draws nothing and returns false.
     */
    public final boolean drawScrolling(Graphics graphics, int[] codes,
            int count, int startX, int y, int maxWidth, int scrollSpeed,
            boolean reverse) {
        int[] drawCodes = new int[count + 1];
        int startIdx;
        if (reverse) {
            // With reverse set, ByteUtil.reverse fills a fresh array of count + 1 slots; otherwise
            // the caller's array is read in place.
            ByteUtil.reverse(codes, drawCodes, count);
        } else {
            drawCodes = codes;
        }
        int currentX;
        switch (scrollSpeed) {
        case 0:
            currentX = startX;
            startIdx = count;
            // The width check comes before each draw, so the last glyph drawn may cross maxWidth;
            // count 2 draws indexes 2, 1 and 0 at most.
            while (startIdx >= 0 && currentX - startX <= maxWidth) {
                this.drawChar(graphics, drawCodes[startIdx], currentX, y);
                currentX += this.charWidths[drawCodes[startIdx]];
                startIdx--;
            }
            return currentX - startX > maxWidth;
        case 1:
        case 2:
            currentX = startX + maxWidth;
            for (startIdx = 0; startIdx <= count; startIdx++) {
                currentX -= this.charWidths[drawCodes[startIdx]];
                // Stops before any glyph that would start left of startX, and that early stop is
                // what makes the result true.
                if (currentX - startX < 0)
                    break;
                this.drawChar(graphics, drawCodes[startIdx], currentX, y);
            }
            return currentX - startX < 0;
        }
        return false;
    }

    /**
     * Wraps word by word, right to left: lastLineX is where the next glyph ends, and a word wider
     * than the space left starts a new line at the right edge. totalCount must be at least 1,
     * since the first code is read before any check. Returns the height used, so two lines of 20
     * give 40.
     */
    public final int drawParagraph(Graphics graphics, int[] codes,
            int totalCount, int startX, int startY, int maxLineWidth) {
        int[] lineBuffer = new int[32];
        int maxLineChars;
        int lastLineX = startX + maxLineWidth;
        int lineIndex = 0;
        int currentY = startY;
        do {
            int lineWidth = 0;
            maxLineChars = 0;
            int currentCode;
            // Collect one word, ended by code 151
            do {
                currentCode = codes[lineIndex++];
                maxLineChars++;
                // lineBuffer is filled from slot 1, and slot 0 is never read.
                lineBuffer[maxLineChars] = currentCode;
                lineWidth += this.charWidths[currentCode];
            } while (currentCode != 151 && lineIndex < totalCount);
            // The word's width includes its terminator, so a trailing 151 can force a wrap.
            if (lastLineX - startX < lineWidth) {
                lastLineX = startX + maxLineWidth;
                currentY += this.lineHeight;
            }
            int charIdx = 1;
            while (maxLineChars >= charIdx) {
                // Each code moves left by its advance before it is drawn, so the word's first code
                // is the rightmost.
                lastLineX -= this.charWidths[lineBuffer[charIdx]];
                this.drawChar(graphics, lineBuffer[charIdx], lastLineX,
                        currentY);
                charIdx++;
            }
            
        } while (lineIndex < totalCount);
        return currentY + this.lineHeight - startY;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
