/*
 * Draws the whole image on each frame as a copy blended toward white. The level comes from the
 * elapsed progress and picks the copy. Each level's copy is built on first need and kept in
 * frames, so later frames at that level reuse it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fades the image into white in steps, stepSize levels a step.
 */
public final class FadeEffect extends ScreenEffect {
    private int steps;

    private int stepSize;

    /**
     * The frame of each level, made once.
     */
    private Image[] frames;

    public FadeEffect(int steps, int stepSize, int orientation) {
        this.steps = steps;
        this.stepSize = stepSize;
        this.frames = new Image[steps + 1];
        this.setOrientation(orientation);
    }

    protected final void drawFrame(Graphics graphics, Image image, long elapsedMs) {
        // Example: with 4 steps and stepSize 1, 50 percent gives level 4-2 = 2. The clamp below
        // stops the level from going negative when stepSize pushes the product past steps.
        int level = this.steps - this.progressPercent(elapsedMs) * this.steps / 100 * this.stepSize;
        if (level < 0) {
            level = 0;
        }
        if (this.frames[level] == null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                // The weight passed is level*255/steps, so level 2 of 4 gives 127; how the two
                // colours are mixed is up to BookReader.blendColor.
                pixels[i] = BookReader.blendColor(pixels[i], 0xffffff, level * 255 / this.steps);
            }
            // processAlpha is false, so the cached frame is drawn opaque.
            this.frames[level] = Image.createRGBImage(pixels, width, height, false);
        }
        graphics.drawImage(this.frames[level], 0, 0, 0);
    }
}
