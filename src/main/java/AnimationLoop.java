/*
 * Schedules a single call to PMM.midlet.destroyApp(true) on a daemon Timer, delayMs after start.
 * stop cancels that Timer, and a cancelled Timer takes no new tasks, so start cannot be used again
 * afterwards.
 */
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ends the MIDlet once the delay has passed after start, unless stopped first.
 */
public final class AnimationLoop {
    private Timer timer = new Timer(true);

    private long delayMs;

    public AnimationLoop(long delayMs) {
        this.delayMs = delayMs;
    }

    public final void start() {
        this.timer.schedule(new TimerTask() {
            public void run() {
                PMM.midlet.destroyApp(true);
            }
        }, this.delayMs);
    }

    public final void stop() {
        this.timer.cancel();
    }
}
