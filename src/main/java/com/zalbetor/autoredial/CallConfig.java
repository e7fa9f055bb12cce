package com.zalbetor.autoredial;

/**
 * Static state shared by the UI thread, the dial loop thread and the listener. Counts and times
 * are kept as text and parsed with Integer.parseInt where they are used.
 */
public class CallConfig {
	// Phone number to which the calls are to be redialed
	static String phoneNumber = "0";
	// Number of calls to be redialed
	static String callCount = "1";
	// Time in seconds for each call
	static String callTime = "10";
	// Time in seconds delay before next redial
	static String delaySeconds = "5";
	// Current count of redialed calls
	static int currentCount = 0;
	// Flag that nothing reads
	static boolean enabledFlag = true;
	// Direction of the current call
	static String callDirection = "UNKNOWN";
	// State of PhoneCallListener registeration with the activity
	static boolean listenerRegistered = false;
	// State of speaker (on or off)
	static boolean speakerOn = false;
	// Start/stop of redialing
	static boolean redialing = false;

}
