/*
 * endCall always returns true and sets the state to idle whether or not a call is up.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the phone's telephony service (the device's, not the app's): the host hands it out
 * as the "phone" service. endCall() ends the current call by putting the device's call state to
 * idle, which tells the registered call-state listeners, as a hung-up call does on a phone.
 */
public class TelephonyService extends ITelephony.Default {
	private final Binder binder = new Binder();

	public static void install() {
		ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class,
				new TelephonyService());
	}

	public boolean endCall() {
		TelephonyManager telephonyManager = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
		return true;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}
}
