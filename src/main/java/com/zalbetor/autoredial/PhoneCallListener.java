package com.zalbetor.autoredial;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

/**
 * Follows call state changes to tell outgoing from incoming calls. It schedules the automatic
 * hang-up and releases endLatch so the dial loop can place the next call.
 */
class PhoneCallListener extends PhoneStateListener {
	// dialer for ending the current call
	CallDialer dialer = new CallDialer();
	// latest call state
	static int callState = TelephonyManager.CALL_STATE_IDLE;
	// Timer for ending the current call
	static Timer timer;
	// latch to force the dial loop thread to wait
	static CountDownLatch endLatch = new CountDownLatch(1);

	// Method which actually stop the call
	void endCall() {
		// Hangs up through the hidden getITelephony method by reflection. If the lookup or invoke
		// throws, the exception is printed and the call stays up.
		try {
			// code to end the call
			// obtain handle to TelephonyManager
			TelephonyManager tm = (TelephonyManager) CallDialer.appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Use Java Reflection principles
			Class<?> c = tm.getClass();
			// Get reference to getITelephony method
			Method m = c.getDeclaredMethod("getITelephony");
			// make the method accessible
			m.setAccessible(true);
			// Get reference to the object which is returned by the getITelephony call
			Object telephonyService = m.invoke(tm); 
			c = telephonyService.getClass();
			m = c.getDeclaredMethod("endCall");

			// end the call now
			m.invoke(telephonyService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		try {
			// While redialing is off, only the end of a redialed call is handled; other events are
			// ignored and callState keeps its last value.
			if (CallConfig.redialing == true || (state == TelephonyManager.CALL_STATE_IDLE
					&& callState == TelephonyManager.CALL_STATE_OFFHOOK)) {
				switch (state) {
				// non-active state
				case TelephonyManager.CALL_STATE_IDLE:
					// Only an OFFHOOK to IDLE change counts as a call ending. An IDLE after
					// RINGING does not release the latch, and neither does one after EndCallTask
					// has already set IDLE.
					if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
						// cancel the timer for the active call
						timer.cancel();
						// reset the variable for next iteration
						timer = new Timer();
						// Release the latch so that the dial loop can resume
						endLatch.countDown();
						// disable the speakerphone
						AudioManager audioManager = (AudioManager) CallDialer.appContext
								.getSystemService(Context.AUDIO_SERVICE);
						audioManager.setMode(AudioManager.MODE_NORMAL);
						audioManager.setSpeakerphoneOn(false);
					}
					// update current state as Idle
					callState = TelephonyManager.CALL_STATE_IDLE;
					break;

				// ringing state
				case TelephonyManager.CALL_STATE_RINGING:
					callState = TelephonyManager.CALL_STATE_RINGING;
					break;

				// Active state
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// An answered incoming call gets no hang-up timer, and callState is left as
					// RINGING.
					if (callState == TelephonyManager.CALL_STATE_RINGING) {
						// incoming call
						CallConfig.callDirection = "INCOMING";
						break;
					} else {
						// Outgoing Call
						CallConfig.callDirection = "OUTGOING";
						// on outgoing call enable speaker if it is pre-set
						if (CallConfig.speakerOn) {
							System.out.println("Out going Call");
							try {
								// Wait briefly after the call has become active
								Thread.sleep(500);
							} catch (Exception e) {
							}
							// Switch on speaker phone
							AudioManager audioManager = (AudioManager) CallDialer.appContext
									.getSystemService(Context.AUDIO_SERVICE);
							audioManager.setMode(AudioManager.MODE_IN_CALL);
							audioManager.setSpeakerphoneOn(true);
						}
					}

					// Start a task for auto hangup after callTime seconds, stopping the previous
					// timer's thread first
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					// For example, callTime "10" hangs up 10000 ms after off-hook. Non-numeric
					// text throws here and is caught below, so no task is scheduled.
					timer.schedule(new EndCallTask(this),Integer.parseInt(CallConfig.callTime) * 1000);
					// update current state to active
					callState = TelephonyManager.CALL_STATE_OFFHOOK;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
