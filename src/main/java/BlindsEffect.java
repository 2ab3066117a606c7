/*
 * Each frame draws only the top part of every horizontal band of the image. A band's height is
 * split into steps, and as progress rises the part drawn shrinks from the full band to nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Closes the image as blinds: horizontal bands, each showing less of its top in steps.
 */
public final class BlindsEffect extends ScreenEffect {
    private int steps;

    private int blinds;

    public BlindsEffect(int steps, int blinds, int orientation) {
        this.steps = steps;
        this.blinds = blinds;
        this.setOrientation(orientation);
    }

    protected final void drawFrame(Graphics graphics, Image image, long elapsedMs) {
        this.checkOrientation(1);
        int width = image.getWidth();
        int height = image.getHeight();
        // Band height is height over blinds, rounded up: 100 pixels high with 3 blinds gives 34.
        // With 4 steps at 50 percent, shown is 34*(4-2)/4 = 17.
        int band = (height + this.blinds - 1) / this.blinds;
        int shown = band * (this.steps - this.progressPercent(elapsedMs) * this.steps / 100)
                / this.steps;
        for (int y = 0; y < height && shown > 0; y += band) {
            graphics.drawRegion(image, 0, y, width, Math.min(shown, height - y), 0, 0, y, 0);
        }
    }
}
