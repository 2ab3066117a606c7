/*
 * Runs on RepeatingTimer's schedule. On each run it reads the timer's value and step through
 * static accessors, so a change to either takes effect on the next run.
 */
import java.util.TimerTask;

/**
 * Scrolls the reader by the timer's step: down for value 1, else up.
 */
public final class RepeatingTask extends TimerTask {
    private RepeatingTimer timer;

    public RepeatingTask(RepeatingTimer timer) {
        this.timer = timer;
    }

    public final void run() {
        if (RepeatingTimer.getValue(this.timer) == 1) {
            App.reader.scrollDown(RepeatingTimer.getStep(this.timer));
        } else {
            App.reader.scrollUp(RepeatingTimer.getStep(this.timer));
        }
    }
}
