/*
 * Runs a RepeatingTask on a java.util.Timer every period milliseconds, with the first run at once.
 * start toggles: called while running, it stops instead of restarting and ignores the new value.
 * Static accessors expose the stored value and step.
 */
import java.util.Timer;

public final class RepeatingTimer {

	public RepeatingTimer(int time, int step) {
		
	}
	
	private byte value;

	private Timer timer;

	private RepeatingTask task;

	private int period = 1000;
	
	private int step = 1;

	public boolean running = false;

	public final void start(byte value) {

		if (this.running) {
			this.stop();
		} else {
			this.value = value;

			this.timer = new Timer();
			this.task = new RepeatingTask(this);
			this.timer.schedule(this.task, 0, this.period);

			this.running = true;
		}
	}
	
	public final void stop() {
		this.task.cancel();
		this.timer.cancel();
		this.running = false;
	}

	static byte getValue(RepeatingTimer timer) {
		return timer.value;
	}

	static int getStep(RepeatingTimer timer) {
		return timer.step;
	}
}
