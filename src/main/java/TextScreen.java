/*
 * Full-screen canvas that shows a block of glyph codes in a rounded panel over a background image
 * loaded once, at construction. showText stores the codes and paints them at once. A key or tap
 * returns to the main screen only when dismissOnInput is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScreen extends Canvas {

    private int[] textCodes;

    private Image previewImage;
    
    private boolean dismissOnInput;

    public TextScreen() {
        this.setFullScreenMode(true);
        try {
            this.previewImage = Image.createImage(App
                    .backgroundPath());
        } catch (Throwable thrown) {
            // A failed image load is rethrown unchecked, so construction fails.
            throw App.rethrow(thrown);
        }
    }

    protected final void paint(Graphics graphics) {
        // The background is rescaled to the screen on every paint.
        drawPanel(graphics, ByteUtil.scale(this.previewImage,
                App.screenWidth, App.screenHeight));
        // The text area matches the inner panel, starting a quarter of the way in and half the
        // screen wide, and drawParagraph lays it out right to left.
        App.bitmapFont.drawParagraph(graphics, this.textCodes,
                this.textCodes.length,
                App.screenWidth / 4,
                App.screenHeight / 4,
                App.screenWidth / 2);
    }

    /**
     * Draws the screen-sized background, then the panel over its middle.
     */
    static void drawPanel(Graphics graphics, Image background) {
        // Border width and corner size, for example 4 pixels on a screen 240 wide.
        int pad = App.screenWidth / 50;
        graphics.drawImage(background, 0, 0, 0);
        graphics.setColor(Theme.highlightColor);
        // The highlight rectangle reaches pad pixels past the panel on each side, which leaves a
        // border once the panel is filled over it.
        graphics.fillRoundRect(App.screenWidth / 4 - pad,
                App.screenHeight / 4 - pad,
                App.screenWidth / 2 + pad * 2,
                App.screenHeight / 2 + pad * 2, pad, pad);
        graphics.setColor(Theme.backgroundColor);
        graphics.fillRoundRect(App.screenWidth / 4,
                App.screenHeight / 4,
                App.screenWidth / 2, App.screenHeight / 2, pad,
                pad);
    }

    public final void showText(int[] codes, boolean dismissOnTouch) {
        this.textCodes = codes;
        this.dismissOnInput = dismissOnTouch;
        PMM.display.setCurrent(this);
        // serviceRepaints makes the text appear before showText returns.
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Shows the bytes as unsigned glyph codes, reversed as the reader reverses a line, dismissed
     * by a key or tap. The image is not used: callers pass null.
     */
    public final void show(byte[] data, Image image) {
        int[] codes = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Reverses the order and masks each byte to 0..255, so bytes 0x41 and (byte) 0xC8 give
            // codes 200 and 65.
            codes[data.length - 1 - i] = data[i] & 0xff;
        }
        this.showText(codes, true);
    }

    public static void goBack() {
        PMM.display
                .setCurrent(PMM.mainScreen);
    }

    protected final void keyPressed(int keyCode) {
        // Without dismissOnInput, key presses leave this screen shown.
        if (this.dismissOnInput) {
            PMM.display
                    .setCurrent(PMM.mainScreen);
        }
    }

    protected final void pointerPressed(int screenX, int screenY) {
        if (this.dismissOnInput) {
            PMM.display
                    .setCurrent(PMM.mainScreen);
        }
    }

}
