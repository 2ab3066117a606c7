/*
 * Full-screen canvas for three phases: 0 shows a splash image, 1 a cover image and 2 an end image,
 * with per-phase settings in the static arrays indexed by phase. showSplash and showCover run a
 * randomly chosen transition and repaint until its effect stops. They then poll every 100 ms until
 * a key, a tap or the auto-advance delay sets done, and hand over to the main screen, blocking the
 * calling thread meanwhile. showEndScreen draws without a transition and may start an
 * AnimationLoop; after that, a key or tap ends the application.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas {
    /**
     * The current phase, shared by every instance, since paint and the input handlers read it.
     */
    private static int phase = 0;

    /**
     * Per phase: 0 leaves the image unscaled, 2 only enlarges, 3 only shrinks, and any other
     * positive value always rescales to the screen.
     */
    static int[] scaleModes = {0, 0, 0};

    static boolean[] keepAspect = {true, true, true};

    static int[] backgroundColors = {0xffffff, 0xffffff, 0xffffff};

    static boolean[] autoAdvance = {false, false, false};

    static boolean[] keyEnabled = {true, true, true};

    /**
     * For phases 0 and 1, the number of 100 ms polling ticks before auto-advance; phase 2's value
     * is passed to AnimationLoop.
     */
    static int[] delayTicks = {20, 20, 2000};

    private Image image;

    /**
     * Set by input in phases 0 and 1, and read by the polling loops to end the wait.
     */
    private boolean done = false;

    /**
     * Becomes true only after showEndScreen has created animationLoop, so phase 2 input never
     * reaches a missing loop.
     */
    private boolean started = false;

    private AnimationLoop animationLoop;

    private ImageTransition transition;

    /**
     * Kept alongside the transition so the show methods can poll its isRunning.
     */
    private ScreenEffect effect;

    public SplashScreen() {
        this.setFullScreenMode(true);
        this.started = false;
    }

    private Image scaleImage(Image src, int mode, boolean preserveAspect) {
        int targetWidth = getWidth();
        int targetHeight = getHeight();
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // Mode 2 keeps the source unless the screen is larger in both dimensions, and mode 3 keeps
        // it unless the screen is smaller in both.
        if (mode == 2 & (targetWidth <= srcWidth | targetHeight <= srcHeight))
            return src;
        if (mode == 3 & (targetWidth >= srcWidth | targetHeight >= srcHeight))
            return src;
        if (preserveAspect) {
            // Ratios are compared as integers scaled by 1000: a 120x80 image on a 240x320 screen
            // keeps width 240 and gets height 80 * 2000 / 1000 = 160.
            if (targetWidth * 1000 / targetHeight > srcWidth * 1000
                    / srcHeight) {
                targetWidth = srcWidth * (targetHeight * 1000 / srcHeight) / 1000;
            } else {
                targetHeight = srcHeight * (targetWidth * 1000 / srcWidth)
                        / 1000;
            }
        }
        return ByteUtil.scale(src, targetWidth, targetHeight);
    }

    private void startTransition(Image image, long durationMs) {
        this.transition = null;
        this.transition = new ImageTransition(image);
        this.effect = null;
        // Eight equally likely outcomes: fade in 3 of them, blinds in 3 and slide in 2; the
        // default branch cannot occur.
        switch (new Random().nextInt(8)) {
        case 0:
            this.effect = new FadeEffect(16, 1, 2);
            break;
        case 1:
            this.effect = new FadeEffect(16, 1, 2);
            break;
        case 2:
            this.effect = new FadeEffect(16, 1, 2);
            break;
        case 3:
            this.effect = new BlindsEffect(8, 8, 1);
            break;
        case 4:
            this.effect = new BlindsEffect(8, 8, 1);
            break;
        case 5:
            this.effect = new BlindsEffect(8, 8, 1);
            break;
        case 6:
            this.effect = new SlideEffect(8, this.getWidth() / 10, 0);
            break;
        case 7:
            this.effect = new SlideEffect(8, this.getWidth() / 10, 0);
            break;
        default:
            break;
        }
        this.transition.setEffect(this.effect);
        this.transition.start(2000L);
    }

    protected final void paint(Graphics g) {
        g.setColor(backgroundColors[phase]);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Phase 2 draws without a transition, the image centered on the screen middle.
        if (phase == 2) {
            g
                    .drawImage(this.image, this.getWidth() / 2,
                            this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // Top-left corner that centers the image, so a screen width of 240 and an image width
            // of 200 give x = 20.
            this.transition.draw(g, this.getWidth() / 2 - this.image.getWidth()
                    / 2, this.getHeight() / 2 - this.image.getHeight() / 2, 0);
        }
    }

    public final void showSplash() {
        try {
            phase = 0;
            this.image = null;
            InputStream inputStream;
            
            if ((inputStream = new ResourceLoader().openResource("ix/l.bin")) == null) {
                PMM.midlet.destroyApp(true);
            }
            // The resource lacks the PNG header, which is prepended here
            byte[] buffer = new byte[19979];
            // The header array fills the start of the buffer and the resource supplies the rest,
            // up to the fixed total of 19979 bytes that createImage decodes.
            System.arraycopy(splashPng,0,buffer,0,splashPng.length);
            try {
                inputStream.read(buffer,splashPng.length,19979-splashPng.length);
                this.image = Image.createImage(buffer,0,19979);
                if (scaleModes[0] > 0) {
                    this.image = this.scaleImage(this.image, scaleModes[0],
                            keepAspect[0]);
                }
                this.startTransition(this.image, 2000L);
            } catch (Exception e) {
                PMM.midlet.destroyApp(true);
            }

            this.repaint();
            PMM.display.setCurrent(this);
            // Repaints until the transition effect ends.
            while (this.effect.isRunning()) {
                this.repaint();
                // One paint at a time: MicroEmulator's queue can fail on a paint posted while it
                // takes the last one.
                this.serviceRepaints();
            }
            int ticks = 0;
            // Delays under 5 ticks are raised to 10, so when auto-advancing the splash stays for
            // at least about a second.
            if (delayTicks[0] < 5) {
                delayTicks[0] = 10;
            }
            while (true) {
                Thread.sleep(100L);
                ticks++;
                // With autoAdvance off, only a key or tap ends this loop; a delay of 20 ends it on
                // tick 21, after about 2.1 s.
                if (autoAdvance[0] & ticks > delayTicks[0]) {
                    done = true;
                }
                if (done) {
                    break;
                }
            }
            PMM.mainScreen.showMenu();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void showCover() {
        try {
            phase = 1;
            this.image = null;
            try {
                this.image = Image.createImage("/ix/c.bin");
                if (scaleModes[1] > 0) {
                    this.image = this
                            .scaleImage(this.image, scaleModes[1], keepAspect[1]);
                }
                this.startTransition(this.image, 2000L);
            } catch (Exception e) {
            }
            this.repaint();
            PMM.display.setCurrent(this);
            while (this.effect.isRunning()) {
                this.repaint();
                // One paint at a time: MicroEmulator's queue can fail on a paint posted while it
                // takes the last one.
                this.serviceRepaints();
            }
            int ticks = 0;
            while (true) {
                Thread.sleep(100L);
                ticks++;
                // The same wait as the splash, but without the minimum-delay adjustment.
                if (autoAdvance[1] & ticks > delayTicks[1]) {
                    done = true;
                }
                if (done) {
                    break;
                }
            }
            PMM.mainScreen.continueReading();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void showEndScreen() {
        phase = 2;

        this.image = null;
        
        InputStream inputStream;

        if ((inputStream = new ResourceLoader().openResource("ix/e.bin")) == null) {
            PMM.midlet.destroyApp(true);
        }
        // Built the same way as the splash, with its own header array and a fixed total of 36388
        // bytes.
        byte[] buffer = new byte[36388];
        System.arraycopy(endPng,0,buffer,0,endPng.length);
        try {
            inputStream.read(buffer,endPng.length,36388-endPng.length);
            this.image = Image.createImage(buffer,0,36388);
            if (scaleModes[2] > 0) {
                this.image = this.scaleImage(this.image, scaleModes[2],
                        keepAspect[2]);
            }
        } catch (Exception e) {
            PMM.midlet.destroyApp(true);
        }

        this.repaint();
        PMM.display.setCurrent(this);

        // Created even when auto-advance is off, so onInput always has an object to stop; it only
        // runs when autoAdvance[2] is set.
        this.animationLoop = new AnimationLoop(delayTicks[2]);

        if (autoAdvance[2]) {
            this.animationLoop.start();
        }

        // Set last, so in phase 2 any input that arrives before setup finishes is ignored.
        this.started = true;
    }

    private void onInput() {
        try {
            switch (phase) {
            case 0:
                this.done = true;
                break;
            case 1:
                this.done = true;
                break;
            case 2:
                if (this.started) {
                    this.animationLoop.stop();
                    PMM.midlet.destroyApp(true);
                }
                break;
            }
        } catch (Exception e) {
        }
    }

    protected final void keyPressed(int keyCode) {
        // keyEnabled switches off both key and pointer input for a phase.
        if (keyEnabled[phase]) {
            this.onInput();
        }
    }

    protected final void pointerPressed(int screenX, int screenY) {
        if (keyEnabled[phase]) {
            this.onInput();
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Prepended to the splash resource in showSplash; its length is the offset where the resource
     * bytes start.
     */
    private static final byte[] splashPng = {
           (byte) 0x89, 0x50,
            0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52,
            0x00, 0x00, 0x00, (byte) 0xF0, 0x00, 0x00, 0x01, 0x40, 0x08, 0x03, 0x00, 0x00, 0x00,
            (byte) 0xB5, 0x36, 0x01, 0x61, 0x00, 0x00, 0x02, (byte) 0xFD, 0x50, 0x4C, 0x54, 0x45,
            0x01, 0x01, 0x01, 0x01, (byte) 0x88, (byte) 0xAB, (byte) 0x87, (byte) 0x87, (byte) 0x87
        };
    
    /**
     * Prepended to the end-screen resource in showEndScreen, in the same way as splashPng.
     */
    private static final byte[] endPng = {
        (byte) 0x89, 0x50,
        0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52,
        0x00, 0x00, 0x00, (byte) 0xF0, 0x00, 0x00, 0x01, 0x40, 0x08, 0x03, 0x00, 0x00, 0x00,
        (byte) 0xB5, 0x36, 0x01, 0x61, 0x00, 0x00, 0x02, (byte) 0xFA, 0x50, 0x4C, 0x54, 0x45,
        0x00, 0x00, 0x00, 0x03, (byte) 0x88, (byte) 0xDF, (byte) 0x8C, (byte) 0x84, 0x5A
    };
}
