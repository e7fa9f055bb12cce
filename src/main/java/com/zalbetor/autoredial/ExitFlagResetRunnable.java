/*
 * Clears the activity's exit flag, closing the window in which a second BACK press exits.
 */
package com.zalbetor.autoredial;

class ExitFlagResetRunnable implements Runnable {
	final MainActivity activity;

	ExitFlagResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// reset exit flag
		activity.exit_flag = false;
	}
}
