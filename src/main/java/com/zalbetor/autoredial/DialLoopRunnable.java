package com.zalbetor.autoredial;

import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

/**
 * Places one call, blocks on endLatch until the call ends or is hung up, then waits delaySeconds
 * before the next one.
 */
class DialLoopRunnable implements Runnable {
	private final TextView callCount;
	private final Button buttonCancel;
	private final Button buttonStop;
	private final Button buttonStart;
	final StartClickListener starter;

	DialLoopRunnable(StartClickListener starter, TextView callCount,
			Button buttonCancel, Button buttonStop, Button buttonStart) {
		this.starter = starter;
		this.callCount = callCount;
		this.buttonCancel = buttonCancel;
		this.buttonStop = buttonStop;
		this.buttonStart = buttonStart;
	}

	@Override
	public void run() {
		// Repeat the call redial for configured count
		for (int count = 0; count < Integer.parseInt(CallConfig.callCount); count++) {
			try {
				// the current call number is one more than the loop index
				CallConfig.currentCount = count + 1;

				// Place the call
				starter.owner.dialer.placeCall(CallConfig.phoneNumber);

				// Update the UI from the current thread
				starter.owner.runOnUiThread(new CallCountUpdater(this,callCount));

				// forces this thread to wait until the current call
				// is over
				PhoneCallListener.endLatch.await();
				// make ready to wait again after the current call is over
				PhoneCallListener.endLatch = new CountDownLatch(1);

				// Sleep for the configured delay
				Thread.sleep(Integer.parseInt(CallConfig.delaySeconds) * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// cancel the notification that shows auto redial is going on 
		starter.owner.cancelNotification();

		// Update the UI from the current thread
		starter.owner.runOnUiThread(new ResetUiRunnable(this,buttonCancel, buttonStop, buttonStart,callCount));
	}
}
