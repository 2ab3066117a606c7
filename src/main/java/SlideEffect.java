/*
 * Each frame draws the whole image shifted right by the completed steps times stepWidth, without
 * clearing behind it. Example: at 50 percent with 4 steps and stepWidth 10, the offset is 20.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slides the image to the right in steps of stepWidth pixels.
 */
public final class SlideEffect extends ScreenEffect {
    private int steps;

    private int stepWidth;

    public SlideEffect(int steps, int stepWidth, int orientation) {
        this.steps = steps;
        this.stepWidth = stepWidth;
        this.setOrientation(orientation);
    }

    protected final void drawFrame(Graphics graphics, Image image, long elapsedMs) {
        graphics.drawImage(image,
                this.progressPercent(elapsedMs) * this.steps / 100 * this.stepWidth, 0, 0);
    }
}
