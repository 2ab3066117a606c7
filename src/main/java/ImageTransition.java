/*
 * Binds one image to a ScreenEffect. start sets the effect's type and starts its timing, and draw
 * paints the current frame. setEffect must therefore be called before start or draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs a ScreenEffect over an image.
 */
public final class ImageTransition {
    private Image image;

    private ScreenEffect effect;

    public ImageTransition(Image image) {
        this.image = image;
    }

    public final void setEffect(ScreenEffect effect) {
        this.effect = effect;
    }

    /**
     * Type 1 runs the frames backwards, so the image comes in.
     */
    public final void start(long durationMs) {
        this.effect.setFxType(1);
        this.effect.begin(durationMs);
    }

    /**
     * Paints the effect's frame with the image's top left corner at x, y.
     */
    public final void draw(Graphics graphics, int x, int y, int anchor) {
        // Translating the origin lets effects draw at 0,0; the reverse translate gives the caller
        // its origin back.
        graphics.translate(x, y);
        this.effect.paintFx(graphics, this.image);
        graphics.translate(-x, -y);
    }
}
