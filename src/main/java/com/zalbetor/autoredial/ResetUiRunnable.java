package com.zalbetor.autoredial;

import android.widget.Button;
import android.widget.TextView;

// Resets the buttons and the call count on the UI thread
class ResetUiRunnable implements Runnable {
	private final Button buttonCancel;
	private final Button buttonStop;
	private final Button buttonStart;
	private final TextView callCount;
	final DialLoopRunnable loop;

	ResetUiRunnable(DialLoopRunnable loop, Button buttonCancel,
			Button buttonStop, Button buttonStart, TextView callCount) {
		this.loop = loop;
		this.buttonCancel = buttonCancel;
		this.buttonStop = buttonStop;
		this.buttonStart = buttonStart;
		this.callCount = callCount;
	}

	/**
	 * Runs on the UI thread after the loop ends. Clearing redialing makes the listener ignore
	 * further calls, and the buttons go back to their onCreate layout.
	 */
	@Override
	public void run() {
		// reset redialing flag
		CallConfig.redialing = false;
		// disable Stop and Cancel buttons
		buttonCancel.setEnabled(false);
		buttonStop.setEnabled(false);
		// Enable Start button
		buttonStart.setEnabled(true);
		// reset the call count
		callCount.setText("Call Count:0");
	}
}
