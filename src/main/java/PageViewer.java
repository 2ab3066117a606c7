import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a contents list loaded from /idx/idx<list>. Entries sit at pages[1..pageCount] and index
 * counts from 1.
 */
public final class PageViewer extends ViewerBase {
    public PageViewer(Graphics graphics) {
        super(graphics);
        this.contentWidth = App.screenWidth - Theme.leftMargin * 2;
        this.contentHeight = App.screenHeight - Theme.barHeight * 2;
        this.marginX = Theme.leftMargin;
        this.marginY = Theme.barHeight;
    }

    public final void openMenu() {
        App.setState(2);
        this.redraw();
    }

    /**
     * A kind 0 entry opens the chapter named by its value in the reader. Any other kind opens the
     * sub-list named by its value and keeps the current index so openParent can restore it.
     */
    final void selectItem() {
        this.reset();
        try {
            if (this.pages[this.index].kind == 0) {
                App.reader.open(this.pages[this.index].value, 2, 0, 10);
            } else {
                this.savedIndex = this.index;
                this.loadIndex(this.pages[this.index].value);
                this.index = 1;
                this.redraw();
            }
        } catch (Exception e) {
        }
    }

    final void openParent() {
        // A parentList of 0 means this is the top list, so the viewer leaves instead.
        if (this.parentList == 0) {
            App.showMenu();
        } else {
            this.loadIndex(this.parentList);
            this.index = this.savedIndex;
            // The restored index may not exist in the parent list, so it falls back to the first
            // entry.
            if (this.index > this.pageCount) {
                this.index = 1;
            }
            this.redraw();
        }
    }

    /**
     * Stream layout: unsigned short page count, unsigned short parent list, then per entry one
     * skipped byte, codes up to 182, and two unsigned shorts.
     */
    public final void loadIndex(int list) {
        try {
            InputStream rawPages;
            unloadPages();
            this.pages = null;
            int rawCount = 0;
            DataInputStream dataInputStream = null;
            int[] codeBuffer = new int[256];

            rawPages = new ResourceLoader().openResource("/idx/idx" + list);
            dataInputStream = new DataInputStream(rawPages);
            this.pageCount = dataInputStream.readUnsignedShort();
            this.parentList = dataInputStream.readUnsignedShort();
            // One extra slot so entries can be stored from 1.
            this.pages = new PageEntry[this.pageCount + 1];
            while (rawCount < this.pageCount) {
                rawCount++;
                int codeCount = 0;
                dataInputStream.read();
                // Entry codes run up to and including the terminator 182
                do {
                    int code = dataInputStream.read();
                    // Codes past 255 are still read but dropped, so the buffer never overflows.
                    if (codeCount < 255)
                        codeBuffer[codeCount++] = code;
                    if(code == 182) break;
                } while (true);
                this.pages[rawCount] = new PageEntry(codeCount);
                // Copies codeCount - 1 codes, which leaves out the final 182 unless the entry was
                // cut at 255.
                System.arraycopy(codeBuffer, 0, this.pages[rawCount].codes, 0, codeCount - 1);
                int valueA = dataInputStream.readUnsignedShort();
                int kind = dataInputStream.readUnsignedShort();
                // A non-zero second value replaces the first and marks the entry as kind 1
                if (kind > 0) {
                    valueA = kind;
                    kind = 1;
                }
                this.pages[rawCount].value = valueA;
                this.pages[rawCount].kind = kind;
            }
            rawPages.close();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
