package com.zalbetor.autoredial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Keeps the context in a static field that every class here reads. Calls are placed with
 * ACTION_CALL.
 */
public class CallDialer {
	static Context appContext;
	// Place a call to the number passed
	public void placeCall(String mobileNum) {
		try {		
			// build the dial string
			String dial = "tel:" + mobileNum;
			Intent uiCallIntent = new Intent(Intent.ACTION_CALL);
			uiCallIntent.setData(Uri.parse(dial));
			uiCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			// FLAG_ACTIVITY_NEW_TASK is required because appContext is not an activity.
			// ACTION_CALL dials at once and needs the CALL_PHONE permission.
			appContext.startActivity(uiCallIntent);
			// look up the hidden getITelephony method; the results are not used here
			TelephonyManager tm = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> c = TelephonyManager.class;
			Method mthGetITelephony = c.getDeclaredMethod("getITelephony",(Class[]) null);
			mthGetITelephony.setAccessible(true);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Always returns true. Because appContext is static, this sets the context for every instance.
	 */
	public boolean setContext(Context context) {
		boolean status = false;
		try{
			appContext = context;
			status = true;
		}catch(Exception e){}
		return status;
	}
}
