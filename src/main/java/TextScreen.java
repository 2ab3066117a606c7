import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows text in a rounded panel over the scaled background. Input returns to the main screen only
 * when dismissOnInput is set.
 */
public final class TextScreen extends Canvas {

    private int[] textCodes;

    private Image previewImage;
    
    private boolean dismissOnInput;

    public TextScreen() {
        this.setFullScreenMode(true);
        this.previewImage = Image.createImage(AppContext
                .backgroundPath());
    }

    protected final void paint(Graphics graphics) {
        // For example, a width of 240 gives a pad of 4. The accent rectangle extends pad past the
        // panel on each side, forming a border.
        int pad = AppContext.screenWidth / 50;
        // The background is scaled again on every paint.
        graphics.drawImage(ByteUtil.scale(this.previewImage,
                AppContext.screenWidth, AppContext.screenHeight),
                0, 0, 0);
        graphics.setColor(Theme.accentColor);
        graphics.fillRoundRect(AppContext.screenWidth / 4 - pad,
                AppContext.screenHeight / 4 - pad,
                AppContext.screenWidth / 2 + pad * 2,
                AppContext.screenHeight / 2 + pad * 2, pad, pad);
        graphics.setColor(Theme.panelColor);
        graphics.fillRoundRect(AppContext.screenWidth / 4,
                AppContext.screenHeight / 4,
                AppContext.screenWidth / 2, AppContext.screenHeight / 2, pad,
                pad);
        // The paragraph is laid right to left inside the panel, which is half the screen wide.
        AppContext.font.drawParagraph(graphics, this.textCodes,
                this.textCodes.length,
                AppContext.screenWidth / 4,
                AppContext.screenHeight / 4,
                AppContext.screenWidth / 2);
    }

    public final void showText(int[] codes, boolean dismissOnTouch) {
        this.textCodes = codes;
        this.dismissOnInput = dismissOnTouch;
        PMM.display.setCurrent(this);
        this.repaint();
        // Forces the paint before returning.
        this.serviceRepaints();
    }

    public static void goBack() {
        PMM.display
                .setCurrent(PMM.mainScreen);
    }

    protected final void keyPressed(int keyCode) {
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
