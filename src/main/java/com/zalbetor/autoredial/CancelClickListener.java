package com.zalbetor.autoredial;

import android.view.View;
import android.widget.Button;

import java.util.Timer;

class CancelClickListener implements View.OnClickListener {
	private final Button buttonStop;
	private final Button buttonCancel;
	private final Button buttonStart;
	final MainActivity activity;

	CancelClickListener(MainActivity activity, Button buttonStop,
			Button buttonCancel, Button buttonStart) {
		this.activity = activity;
		this.buttonStop = buttonStop;
		this.buttonCancel = buttonCancel;
		this.buttonStart = buttonStart;
	}

	/**
	 * Stops further redials and cancels the pending hang-up timer. The current call is not ended
	 * here and continues until it is hung up.
	 */
	@Override
	public void onClick(View v) {
		try {
			// no more redialing
			// resetting the call count stops the dial loop
			CallConfig.redialing = false;
			CallConfig.callCount = "0";

			// disable stop/cancel buttons
			buttonStop.setEnabled(false);
			buttonCancel.setEnabled(false);
			// enable start button
			buttonStart.setEnabled(true);

			// stop the timer thread which auto-end the call after
			// configured time
			PhoneCallListener.timer.cancel();
			// reset variable for the next iteration
			PhoneCallListener.timer = new Timer();

			// cancel the notification
			activity.cancelNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
