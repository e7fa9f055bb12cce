/*
 * Drives MainActivity under Robolectric through its form, contact pick, redial loop, speaker,
 * stop, cancel, back-press exit and menu. CallConfig and PhoneCallListener keep their state in
 * static fields that outlive a test, so setUp resets them before every launch and releaseDialLoop
 * releases the background dial loop so no thread runs into the next test. Call states are fed in
 * through the ShadowTelephonyManager, which reaches the listener the activity registered. Calls
 * placed by the loop show up as started ACTION_CALL intents, which nextCall polls for.
 */
package com.zalbetor.autoredial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import device.ContactsProvider;
import device.TelephonyService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * One intent serves both to launch the activity and, copied with the package set, to check
	 * which activity the manifest resolves for MAIN/LAUNCHER.
	 */
	private static final Intent LAUNCHER =
			new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	private Application application;
	private MainActivity activity;
	private TelephonyManager telephonyManager;
	/**
	 * The shadow drives the call state: its setCallState notifies the registered listener, while
	 * telephonyManager is only read back.
	 */
	private ShadowTelephonyManager telephony;
	private NotificationManager notifications;
	private Button start;
	private Button stop;
	private Button cancel;
	private TextView label;

	@Before
	public void setUp() {
		// These exact values are what the back-press test expects the activity to restore on exit.
		CallConfig.phoneNumber = "0";
		CallConfig.callCount = "1";
		CallConfig.callTime = "10";
		CallConfig.delaySeconds = "5";
		CallConfig.currentCount = 0;
		CallConfig.callDirection = "UNKNOWN";
		CallConfig.listenerRegistered = false;
		CallConfig.speakerOn = false;
		CallConfig.redialing = false;
		PhoneCallListener.callState = TelephonyManager.CALL_STATE_IDLE;
		PhoneCallListener.timer = null;
		// A latch counted down in the last teardown cannot be reset, so every test gets a new one.
		PhoneCallListener.endLatch = new CountDownLatch(1);
		// Installed before the activity is built; its endCall sets the shadow's call state to
		// idle.
		TelephonyService.install();

		application = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so the views below exist.
		activity = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
		telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		telephony = shadowOf(telephonyManager);
		notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		start = activity.findViewById(R.id.button1);
		stop = activity.findViewById(R.id.button2);
		cancel = activity.findViewById(R.id.button3);
		label = activity.findViewById(R.id.mytextview);
	}

	@After
	public void releaseDialLoop() throws InterruptedException {
		// Runs even after a test that failed mid-loop: count and delay are zeroed, the hang-up
		// timer cancelled and the latch released before joinDialLoop requires every loop thread to
		// end within 5 s.
		CallConfig.callCount = "0";
		CallConfig.delaySeconds = "0";
		if (PhoneCallListener.timer != null) {
			PhoneCallListener.timer.cancel();
		}
		// countDown on a latch that is already at zero has no effect, so this also does nothing
		// harmful when the test ended the loop itself.
		PhoneCallListener.endLatch.countDown();
		joinDialLoop();
	}

	@Test
	public void launchShowsTheFormWithStopAndCancelDisabled() {
		assertEquals(MainActivity.class.getName(),
				application.getPackageManager().resolveActivity(
						new Intent(LAUNCHER).setPackage(application.getPackageName()), 0)
						.activityInfo.name);
		for (int id : new int[] { R.id.editText1, R.id.editText2, R.id.editText3,
				R.id.editText4, R.id.checkBox1 }) {
			assertNotNull(activity.findViewById(id));
		}
		// The label shows currentCount, which setUp put at 0.
		assertEquals("Call Count:0", label.getText().toString());
		assertTrue(start.isEnabled());
		assertFalse(stop.isEnabled());
		assertFalse(cancel.isEnabled());
		assertSame(activity.phoneCallListener, telephony.getListener());
	}

	@Test
	public void touchOnTheContactDrawablePicksTheContactsFirstNumber() {
		// Contact 7 has two numbers; only the first row, 5550107, is expected to reach the field.
		ContactsProvider contacts = ContactsProvider.install();
		contacts.addPhone("7", "5550107");
		contacts.addPhone("7", "5550199");
		EditText number = activity.findViewById(R.id.editText4);

		// The last pixel on the right of the field is where the test expects the contact drawable.
		IntentForResult pick = touchNumberField(number, number.getRight() - 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.intent.getData());
		assertEquals(1, pick.requestCode);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
		assertEquals("5550107", number.getText().toString());
	}

	@Test
	public void touchLeftOfTheDrawableStartsNothingAndAContactWithoutPhoneClearsTheField() {
		ContactsProvider.install();
		EditText number = activity.findViewById(R.id.editText4);
		number.setText("5551234");

		// A touch at the left edge starts nothing, so no activity for result is queued.
		assertNull(touchNumberField(number, number.getLeft() + 1));
		IntentForResult pick = touchNumberField(number, number.getRight() - 1);
		// Contact 8 has no phone rows, so the earlier 5551234 is replaced by an empty string.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "8")));
		assertEquals("", number.getText().toString());
	}

	@Test
	public void speakerGoesOnForAnOutgoingCallAndOffWhenItEnds() throws Exception {
		activity.findViewById(R.id.checkBox1).performClick();
		assertTrue(CallConfig.speakerOn);
		// Empty call length and delay 0; OFFHOOK on this outgoing call turns in-call mode and
		// speaker on, and IDLE turns both back.
		startRedial("5551234", "1", "", "0");
		nextCall();
		AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);

		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertTrue(audio.isSpeakerphoneOn());
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void startRedialPlacesEachCallAndResetsAfterTheLast() throws Exception {
		// Two calls with no delay between them.
		startRedial("5551234", "2", "", "0");
		assertFalse(start.isEnabled());
		assertTrue(stop.isEnabled());
		assertTrue(cancel.isEnabled());
		Notification note = shadowOf(notifications).getNotification(0);
		assertEquals("Auto Redial", shadowOf(note).getContentTitle());
		assertEquals(MainActivity.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

		// Each pass takes the loop's next call, waits for Call Count:1 and then Call Count:2, and
		// ends the call with OFFHOOK then IDLE, which lets the loop go on.
		for (int n = 1; n <= 2; n++) {
			Intent call = nextCall();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:5551234", call.getDataString());
			String count = "Call Count:" + n;
			waitFor(() -> count.equals(label.getText().toString()));
			telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
			telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		}
		// After the second call the loop thread must exit; idling the main looper then runs any
		// pending UI work before the checks.
		joinDialLoop();
		ShadowLooper.idleMainLooper();
		// No third call was started.
		assertNull(shadowOf(application).getNextStartedActivity());
		assertButtonsResetAndNotificationCancelled();
		assertEquals("Call Count:0", label.getText().toString());
	}

	@Test
	public void startAsksForNumberAndCountAndDefaultsTheTimes() {
		// The number is checked first: an empty number with count 2 gets the number toast, then a
		// number with an empty count gets the count toast, and neither starts redialing.
		startRedial("", "2", "", "");
		assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
		startRedial("5551234", "", "", "");
		assertEquals("Please Enter Number Of Calls", ShadowToast.getTextOfLatestToast());
		assertFalse(CallConfig.redialing);
		assertTrue(start.isEnabled());

		// Empty call length and delay default to "3600" and "1".
		startRedial("5551234", "1", "", "");
		assertTrue(CallConfig.redialing);
		assertEquals("3600", CallConfig.callTime);
		assertEquals("1", CallConfig.delaySeconds);
	}

	@Test
	public void callIsHungUpAfterTheCallLengthAndTheNextIsPlaced() throws Exception {
		// With call length 1 the answered call is hung up without the test setting IDLE; the
		// second nextCall returns only once the loop has dialed again, and by then the state is
		// idle.
		startRedial("5551234", "2", "1", "0");
		nextCall();
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

		assertEquals("tel:5551234", nextCall().getDataString());
		assertEquals(TelephonyManager.CALL_STATE_IDLE, telephonyManager.getCallState());
	}

	@Test
	public void callEndedByTheLineCancelsTheHangUpTimerAndTheLoopGoesOn() throws Exception {
		startRedial("5551234", "1", "", "0");
		nextCall();
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Taken between OFFHOOK and IDLE, while the timer created for the answered call still
		// exists.
		Timer hangUp = PhoneCallListener.timer;
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);

		// IDLE from the line cancels that timer, and the loop ends its only call and enables start
		// again.
		assertTimerCancelled(hangUp);
		waitFor(start::isEnabled);
	}

	@Test
	public void answeredIncomingCallGetsNoHangUpTimer() throws Exception {
		startRedial("5551234", "1", "1", "0");
		nextCall();
		// RINGING with a caller's number before OFFHOOK marks the call as incoming, so no hang-up
		// timer starts despite call length 1.
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

		assertEquals("INCOMING", CallConfig.callDirection);
		assertNull(PhoneCallListener.timer);
	}

	@Test
	public void stopEndsTheCallAtOnceAndNoFurtherCallIsPlaced() throws Exception {
		// Speaker on, so the test can check that stop turns it off.
		activity.findViewById(R.id.checkBox1).performClick();
		startRedial("5551234", "2", "", "0");
		nextCall();
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

		stop.performClick();
		assertEquals(TelephonyManager.CALL_STATE_IDLE, telephonyManager.getCallState());
		AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
		assertButtonsResetAndNotificationCancelled();
		// Count was 2, yet the loop exits without placing the second call.
		joinDialLoop();
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void cancelStopsRedialingAndTheHangUpTimerButLeavesTheCall() throws Exception {
		// Call length 1 makes sure a hang-up timer exists for cancel to stop.
		startRedial("5551234", "2", "1", "0");
		nextCall();
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Timer hangUp = PhoneCallListener.timer;

		cancel.performClick();
		assertButtonsResetAndNotificationCancelled();
		assertFalse(CallConfig.redialing);
		assertTimerCancelled(hangUp);
		assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, telephonyManager.getCallState());
		// Cancel leaves the call up, so the test ends it itself for the loop to finish.
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		joinDialLoop();
	}

	@Test
	public void secondBackWithinTwoSecondsExitsAndRestoresTheSettings() {
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		// Two seconds later the second press only repeats the toast; the third press follows at
		// once, finishes the activity and restores the setUp values.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		activity.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());

		CallConfig.phoneNumber = "5551234";
		CallConfig.callCount = "3";
		CallConfig.callTime = "20";
		CallConfig.delaySeconds = "2";
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("0", CallConfig.phoneNumber);
		assertEquals("1", CallConfig.callCount);
		assertEquals("10", CallConfig.callTime);
		assertEquals("5", CallConfig.delaySeconds);
	}

	@Test
	public void settingsItemFinishesTheActivity() {
		// RoboMenu stands in for the menu the framework would pass to the activity.
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		assertTrue(activity.isFinishing());
	}

	/**
	 * The fields map as editText4 number, editText3 number of calls, editText2 call length,
	 * editText1 delay; an empty string leaves that field empty.
	 */
	private void startRedial(String number, String calls, String callLength, String delay) {
		((EditText) activity.findViewById(R.id.editText4)).setText(number);
		((EditText) activity.findViewById(R.id.editText3)).setText(calls);
		((EditText) activity.findViewById(R.id.editText2)).setText(callLength);
		((EditText) activity.findViewById(R.id.editText1)).setText(delay);
		start.performClick();
	}

	private IntentForResult touchNumberField(EditText number, float x) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP at x and y 10 is dispatched, with no DOWN before it.
		number.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
		// Null when the touch started no activity for result.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	// The dial loop places calls on its own thread: wait for the next ACTION_CALL it starts.
	private Intent nextCall() throws InterruptedException {
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] call = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call here takes exactly
		// one dial.
		waitFor(() -> (call[0] = shadowOf(application).getNextStartedActivity()) != null);
		return call[0];
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times 25 ms, about 5 s, failing when i reaches 200; idling the main
		// looper each time runs UI work the dial thread has posted.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(i < 200);
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
	}

	private void assertButtonsResetAndNotificationCancelled() {
		assertTrue(start.isEnabled());
		assertFalse(stop.isEnabled());
		assertFalse(cancel.isEnabled());
		// Size 0 means notification 0 was cancelled.
		assertEquals(0, shadowOf(notifications).size());
	}

	private static void assertTimerCancelled(Timer timer) {
		// Timer.schedule throws IllegalStateException once the timer was cancelled, which is how
		// cancellation is detected here.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1));
	}

	private static void joinDialLoop() throws InterruptedException {
		// Loop threads are found by a DialLoopRunnable frame in their stack; when none is running
		// there is nothing to wait for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals(DialLoopRunnable.class.getName())) {
					thread.join(5000);
					assertFalse(thread.isAlive());
				}
			}
		}
	}
}
