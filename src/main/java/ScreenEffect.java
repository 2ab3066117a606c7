/*
 * Base class for timed full-screen transitions. begin records the start time and the duration.
 * Each paintFx call then turns clock time into elapsed milliseconds for the subclass's drawFrame
 * until the duration has passed. After that it draws the whole image or nothing, depending on the
 * FX type. Callers poll isRunning to know when to stop repainting.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScreenEffect {
    private int fxType = 0;

    private int orientation = 0;

    private boolean hidden = false;

    private boolean running = false;

    private boolean finished = false;

    private long durationMs = 0L;

    private long startTime = 0L;

    public void begin(long duration) {
        this.durationMs = duration;
        this.startTime = System.currentTimeMillis();
        this.finished = false;
        this.running = true;
    }

    public final void setOrientation(int orientation) {
        // Only 0, 1 and 2 are accepted; 0 is the unset value that checkOrientation rejects.
        if (!(orientation == 2 | orientation == 1
                | orientation == 0))
            throw new IllegalArgumentException("Invalid orientation");
        this.orientation = orientation;
    }

    public final void setFxType(int type) {
        if (!(type == 1 | type == 2 | type == 0))
            throw new IllegalArgumentException("Invalid FX type");
        this.fxType = type;
    }

    protected final void checkFxType(int expectedType) {
        if (this.fxType == 0)
            throw new IllegalArgumentException("Invalid FX type");
    }

    protected final void checkOrientation(int expectedOrientation) {
        if (this.orientation == 0)
            throw new IllegalArgumentException("Invalid FX orientation");
    }

    public final int getOrientation() {
        return this.orientation;
    }

    public final void paintFx(Graphics graphics, Image image) {
        // Once stopped, type 2 shows the image until it has finished and nothing after, type 1
        // shows nothing before and the full image after, and type 0 draws nothing here.
        if (!this.running) {
            if ((this.finished && this.fxType == 2)
                    || (!this.finished && this.fxType == 1)) {
                return;
            }
            if ((this.finished && this.fxType == 1)
                    || (!this.finished && this.fxType == 2)) {
                graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }

        } else {
            long elapsed;
            // Elapsed time is capped at the duration, and the frame that reaches the cap ends the
            // run, so a final frame is drawn at exactly the duration.
            if ((elapsed = System.currentTimeMillis() - this.startTime) > this.durationMs) {
                elapsed = this.durationMs;
                this.finished = true;
                this.running = false;
            }
            // Type 1 runs time backwards: with 2000 ms and 500 elapsed, drawFrame gets 1500, and
            // the run ends at 0.
            if (this.fxType == 1)
                elapsed = this.durationMs - elapsed;
            this.drawFrame(graphics, image, elapsed);
        }
    }

    protected final int progressPercent(long elapsedMs) {
        // Elapsed share of the duration in whole percent, so 500 of 2000 gives 25; paintFx keeps
        // elapsed within 0..duration.
        return (int) (100L * elapsedMs / this.durationMs);
    }

    public final boolean isRunning() {
        return this.running;
    }

    protected abstract void drawFrame(Graphics graphics, Image image,
            long elapsedMs);
}
