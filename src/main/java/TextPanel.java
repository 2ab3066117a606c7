/*
 * setText cancels any earlier timer, measures the codes with the bar font and starts a Timer that
 * calls step every intervalMs, starting after one interval. step advances offset, copies the
 * background's matching region into strip, draws the text over it, copies strip to the target
 * graphics and asks PMM.pageViewer to repaint. clear only cancels the timer, so the last frame
 * drawn stays on screen.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolls a line of codes too wide for its rect, stepPx pixels every intervalMs, drawing it
 * through an image of the rect's size so that the graphics' clip is left alone. With loop set
 * it starts over at the end, else it stops there.
 */
public final class TextPanel {
    private Graphics graphics;

    private int intervalMs;

    private int stepPx;

    private boolean loop;

    private Timer timer;

    private int[] codes;

    private int count;

    private Rect rect;

    private int speed;

    private Image background;

    private Image strip;

    private int textWidth;

    private int offset;

    public TextPanel(Graphics graphics, int intervalMs, int stepPx, boolean loop) {
        this.graphics = graphics;
        this.intervalMs = intervalMs;
        this.stepPx = stepPx;
        this.loop = loop;
    }

    /**
     * Codes 0..count are drawn reversed, as drawScrolling lays them at the given speed.
     */
    public final void setText(int[] codes, int count, Rect rect, int speed, Image background) {
        this.clear();
        this.codes = codes;
        this.count = count;
        this.rect = rect;
        this.speed = speed;
        this.background = background;
        this.strip = Image.createImage(rect.getWidth(), rect.getHeight());
        this.textWidth = 0;
        // The sum runs over codes[0..count] inclusive, so count is the last index, not the length.
        for (int i = 0; i <= count; i++) {
            this.textWidth += App.bitmapFont.charWidths[codes[i]];
        }
        this.offset = 0;
        // A fresh Timer is made on each call, because clear has cancelled the previous one and a
        // cancelled Timer takes no new tasks.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            public void run() {
                TextPanel.this.step();
            }
        }, this.intervalMs, this.intervalMs);
    }

    private void step() {
        this.offset += this.stepPx;
        // Triggers once offset passes the last value at which the text still fills the rect: with
        // textWidth 300, a rect 200 wide and stepPx 4, offset 104 ends or restarts. Text narrower
        // than the rect ends or restarts on the first step.
        if (this.offset > this.textWidth - this.rect.getWidth()) {
            if (!this.loop) {
                // Without loop, the timer is stopped and the previous frame stays drawn.
                this.clear();
                return;
            }
            this.offset = 0;
        }
        Graphics g = this.strip.getGraphics();
        // The background under the rect is copied in first, so each frame erases the text of the
        // one before.
        g.drawRegion(this.background, this.rect.getX(), this.rect.getY(), this.rect.getWidth(),
                this.rect.getHeight(), 0, 0, 0, 0);
        // Speed 0 lays the text from the left edge, so it moves left; the others lay it from the
        // right edge, so it moves right.
        App.bitmapFont.drawScrolling(g, this.codes, this.count, this.speed == 0 ? -this.offset
                : this.rect.getWidth() + this.offset - this.textWidth, 0, this.textWidth,
                this.speed, true);
        // Runs on the timer's thread; the repaint request makes the updated area show.
        this.graphics.drawImage(this.strip, this.rect.getX(), this.rect.getY(), 0);
        PMM.pageViewer.repaint();
    }

    public final void clear() {
        if (this.timer != null) {
            this.timer.cancel();
        }
    }
}
