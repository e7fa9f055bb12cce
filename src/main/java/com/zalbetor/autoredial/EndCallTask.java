package com.zalbetor.autoredial;

import android.telephony.TelephonyManager;

import java.util.TimerTask;

/**
 * Hangs up after callTime. It sets IDLE first so the listener's later IDLE event does not release
 * the latch again.
 */
class EndCallTask extends TimerTask {
	final PhoneCallListener listener;

	EndCallTask(PhoneCallListener listener) {
		this.listener = listener;
		
	}

	@Override
	public void run() {
		// reset the call to idle state
		PhoneCallListener.callState = TelephonyManager.CALL_STATE_IDLE;
		// end the call now
		this.listener.endCall();
		// Release the latch so that the dial loop can continue
		PhoneCallListener.endLatch.countDown();
		// cancel the current task
		this.cancel();
	}
}
