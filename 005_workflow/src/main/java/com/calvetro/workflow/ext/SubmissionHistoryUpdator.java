/*
 * Runs a daemon worker thread that asks the submission history view to update itself, then sleeps
 * updateInterval milliseconds (30000 by default) before the next pass. The methods start, pause
 * and stop steer the worker through the shared flags toRun and paused. Start also creates, starts
 * or wakes the thread, depending on its state. Errors from an update are logged and the loop goes
 * on.
 */
package com.calvetro.workflow.ext;

import com.calvetro.workflow.ui.internal.SubmissionHistoryView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmissionHistoryUpdator {

	private static final Logger logger = LoggerFactory.getLogger(SubmissionHistoryUpdator.class);
	public final static int HISTORY_REFRESH_INTERVAL_MILLIS = 30000;
	Thread updateThread;
	int updateInterval = HISTORY_REFRESH_INTERVAL_MILLIS;

	volatile Boolean toRun = true;
	private volatile boolean paused = false;
	SubmissionHistoryView submissionHistoryView;

	public SubmissionHistoryUpdator(SubmissionHistoryView submissionHistoryView) {
		this.submissionHistoryView = submissionHistoryView;
		this.updateThread = init();
		// Each worker thread is a daemon, so it never holds the JVM open at exit.
		this.updateThread.setDaemon(true);
	}

	private Thread init() {
		synchronized (toRun) {
			toRun = true;
		}
		return new Thread(new Runnable() {
			public void run() {

				// Stop only clears toRun, so the loop exits after the current sleep ends, up to
				// updateInterval later.
				while (toRun) {
					synchronized (Thread.currentThread()) {
						// Pause takes effect here, after the current sleep. The timed wait
						// rechecks the flags each interval, and start's interrupt wakes it early.
						while (paused && toRun) {
							try {
								Thread.currentThread().wait(updateInterval);
							} catch (InterruptedException e) {
								logger.debug("SubmissionHistoryUpdator resumed");
							}
						}
					}
					try {

						logger.debug("Updating Submission History");
						submissionHistoryView.updateSubmissionHistory();
						logger.debug("Submission History Updated");
					} catch (Exception e) {
						logger.error("Failed to update submission history", e);
					}

					try {
						// An interrupt from start cuts this sleep short, so the next update runs
						// at once.
						Thread.sleep(updateInterval);
					} catch (Exception e) {
						e.printStackTrace();
						logger.debug("Someone wake me up !! SubmissionHistoryUpdator");
						if (updateThread.isInterrupted()) {
							System.out.println("Someone wake me up !!");
						}

					}
				}

				// Clearing the field lets the next start build a fresh thread, since a finished
				// thread cannot be started again.
				updateThread = null;

			}
		});
	}

	public void start() {
		toRun = true;
		paused = false;
		if (updateThread == null) {
			updateThread = init();
			updateThread.setDaemon(true);
		}
		if (updateThread.getState() == Thread.State.NEW) {

			updateThread.start();
		} else if (updateThread.getState() == Thread.State.TIMED_WAITING) {

			updateThread.interrupt();
		} else if (updateThread.getState() == Thread.State.WAITING) {

			synchronized (updateThread) {
				updateThread.notify();
			}
		}
	}

	public void stop() {
		synchronized (toRun) {
			toRun = false;
		}
	}

	public void pause() {
		paused = true;
	}

}
