package com.zalbetor.autoredial;

import android.view.View;
import android.widget.Button;

class StopClickListener implements View.OnClickListener {
	private final Button buttonStop;
	private final Button buttonCancel;
	private final Button buttonStart;
	final MainActivity activity;

	StopClickListener(MainActivity activity, Button buttonStop,
			Button buttonCancel, Button buttonStart) {
		this.activity = activity;
		this.buttonStop = buttonStop;
		this.buttonCancel = buttonCancel;
		this.buttonStart = buttonStart;
	}

	/**
	 * Hangs up the current call at once and stops further redials. Unlike Cancel, it leaves the
	 * hang-up timer scheduled.
	 */
	@Override
	public void onClick(View v) {
		try {
			// no more redialing
			// resetting the call count stops the dial loop
			CallConfig.redialing = false;
			CallConfig.callCount = "0";
			// end the current call through the listener object
			activity.phoneCallListener.endCall();

			// disable stop/cancel buttons
			buttonStop.setEnabled(false);
			buttonCancel.setEnabled(false);
			// enable start button
			buttonStart.setEnabled(true);

			// cancel the notification
			activity.cancelNotification();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
