import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fades the image into white in steps, stepSize levels a step.
 */
public final class FadeEffect extends ScreenEffect {
    private int steps;

    private int stepSize;

    private int[] pixels;

    public FadeEffect(int steps, int stepSize, int orientation) {
        this.steps = steps;
        this.stepSize = stepSize;
        this.setOrientation(orientation);
    }

    protected final void drawFrame(Graphics graphics, Image image, long elapsedMs) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (this.pixels == null) {
            this.pixels = new int[width * height];
            image.getRGB(this.pixels, 0, width, 0, 0, width, height);
        }
        int level = this.steps - this.progressPercent(elapsedMs) * this.steps / 100 * this.stepSize;
        int alpha = level > 0 ? level * 255 / this.steps : 0;
        int[] frame = new int[this.pixels.length];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = BookReader.blendColor(this.pixels[i], 0xffffff, alpha);
        }
        graphics.drawRGB(frame, 0, width, 0, 0, width, height, false);
    }
}
