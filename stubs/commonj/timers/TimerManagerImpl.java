// Stand-in for the application server's commonj TimerManager (the server used to bind one at java:comp/env/tm/atae):
// written from the project's callers (InicioCBTFServlet, InicioAplicacionServlet), over java.util.Timer.
package commonj.timers;

import java.util.Date;
import java.util.TimerTask;

/**
 * A TimerManager bound in JNDI (WEB-INF/jetty-env.xml). Runs each listener on one daemon thread
 * with fixed delay; while suspended the ticks are skipped; stop() ends every timer.
 */
public class TimerManagerImpl implements TimerManager {
	private final java.util.Timer timer = new java.util.Timer("tm/atae", true);
	private volatile boolean suspended;
	private volatile boolean stopped;

	/** First run after delay ms, then every period ms (fixed delay). */
	public Timer schedule(TimerListener listener, long delay, long period) {
		if (stopped)
			throw new IllegalStateException("TimerManager stopped");
		if (listener == null || delay < 0 || period <= 0)
			throw new IllegalArgumentException("listener, delay >= 0 and period > 0 are required");
		Tarea t = new Tarea(listener, period);
		timer.schedule(t, delay, period);
		return t;
	}

	public boolean isSuspended() {
		return suspended;
	}

	/** Suspension is immediate: never in the middle of suspending. */
	public boolean isSuspending() {
		return false;
	}

	public void suspend() {
		if (stopped)
			throw new IllegalStateException("TimerManager stopped");
		suspended = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	/** Stopping is immediate: never in the middle of stopping. */
	public boolean isStopping() {
		return false;
	}

	public void stop() {
		if (stopped)
			throw new IllegalStateException("TimerManager stopped");
		stopped = true;
		// Listeners that implement StopTimerListener get no timerStop call here, unlike CommonJ.
		timer.cancel();
	}

	// Not called by the project.
	public void resume() {
		throw new UnsupportedOperationException("resume");
	}

	public Timer schedule(TimerListener listener, long delay) {
		throw new UnsupportedOperationException("schedule(listener, delay)");
	}

	public Timer schedule(TimerListener listener, Date time) {
		throw new UnsupportedOperationException("schedule(listener, time)");
	}

	public Timer schedule(TimerListener listener, Date firstTime, long period) {
		throw new UnsupportedOperationException("schedule(listener, firstTime, period)");
	}

	public Timer scheduleAtFixedRate(TimerListener listener, long delay, long period) {
		throw new UnsupportedOperationException("scheduleAtFixedRate");
	}

	public Timer scheduleAtFixedRate(TimerListener listener, Date firstTime, long period) {
		throw new UnsupportedOperationException("scheduleAtFixedRate");
	}

	public boolean waitForStop(long timeout) {
		throw new UnsupportedOperationException("waitForStop");
	}

	public boolean waitForSuspend(long timeout) {
		throw new UnsupportedOperationException("waitForSuspend");
	}

	private class Tarea extends TimerTask implements Timer {
		private final TimerListener listener;
		private final long period;

		Tarea(TimerListener listener, long period) {
			this.listener = listener;
			this.period = period;
		}

		public void run() {
			if (!suspended)
				listener.timerExpired(this);
		}

		public long getPeriod() {
			return period;
		}

		public long getScheduledExecutionTime() {
			return scheduledExecutionTime();
		}

		public TimerListener getTimerListener() {
			return listener;
		}
	}
}
