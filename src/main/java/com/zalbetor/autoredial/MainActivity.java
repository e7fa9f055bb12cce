package com.zalbetor.autoredial;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Main screen where the user enters the number, call count, call length and delay. It owns the
 * dialer and the phone state listener and restores CallConfig defaults on exit.
 */
public class MainActivity extends Activity {
	// edit text to store mobile number
	EditText mobile_num_plus;
	// link to call dialer class
	CallDialer dialer = new CallDialer();
	// variable for controlling exit operation
	boolean exit_flag = false;
	// listen for phone state changes	
	PhoneCallListener phoneCallListener = new PhoneCallListener();
	
	/**
	 * Removes the notification with id 0 that showNotification posts. Any failure, such as
	 * appContext not yet being set, is swallowed.
	 */
	public void cancelNotification(){
		NotificationManager mNotificationManager;
		try{
		mNotificationManager = (NotificationManager) CallDialer.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
		}catch(Exception e){}
	}
	
	/**
	 * Always posts under id 0, so a later call replaces the earlier notification instead of adding
	 * another. Tapping it sends this activity's own launch intent.
	 */
	public void showNotification(String title,String msg){
		try{
			NotificationManager mNotificationManager;
		    Notification.Builder mBuilder;
			Intent resultIntent = getIntent();
			
	        // The request code is the current time cast to int, so each notification gets its own
	        // PendingIntent rather than matching an earlier one.
	        PendingIntent resultPendingIntent =
	            PendingIntent.getActivity(CallDialer.appContext, (int) System.currentTimeMillis(),
	                resultIntent, 0);

	        mBuilder = new Notification.Builder(CallDialer.appContext)
	                    .setContentTitle(title)
	                    .setContentText(msg)
	                    .setSmallIcon(R.drawable.ic_launcher)
	                    .setContentIntent(resultPendingIntent);		    
	        
			mNotificationManager =
				    (NotificationManager) CallDialer.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification note = mBuilder.build();
		    // FLAG_AUTO_CANCEL removes the notification when the user taps it.
		    note.flags |= Notification.FLAG_AUTO_CANCEL;
		    mNotificationManager.notify(
				    0,
				    note);
		}catch(Exception e){e.printStackTrace();}
	}
	
	// Handle results from activities during their execution
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handle results based on the activity
		switch (requestCode) {
		// selected contact from the contact list will be stored in mobilenumber
		case (1):
			// Request code 1 matches the contact picker started by ContactPickTouchListener.
			if (resultCode == Activity.RESULT_OK) {
				Cursor c = null;
				String mobilenumber = "";
				try {
					// On any failure, or a contact with no phone rows, mobilenumber stays empty
					// and the number field is cleared below.
					Uri contactData = data.getData();
					//Read the selected person's mobile number from the contact list on the device
					String id = contactData.getLastPathSegment();
					// Only the first phone row is used, so for a contact with several numbers the
					// provider's first one wins.
					c = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone.CONTACT_ID + "=?",
							new String[] { id }, null);
					if (c != null) {
						if (c.moveToFirst()) {
							mobilenumber = c.getString(c
									.getColumnIndex(Phone.NUMBER));

						}
					}
				} catch (Exception M) {
					System.out.println("Failed to get name");
				} finally {
					if (c != null) {
						c.close();
					}
				}
				//Assign the received mobile number to the edittext which will hold mobile number 
				mobile_num_plus.setText(mobilenumber);
			}
		}
	}

	/**
	 * Back must be pressed twice within 2000 ms to exit.
	 */
	@Override
	public void onBackPressed() {
		// check whether user really wants to exit
		if (exit_flag) {			
			super.onBackPressed();
			
			// reset variables
			CallConfig.redialing = false;
			// These values are the same as the initial values declared in CallConfig.
			CallConfig.phoneNumber = "0";
			CallConfig.callCount = "1";
			CallConfig.callTime = "10";
			CallConfig.delaySeconds = "5";
			// finish the activity
			finish();
		} else {
			// set flag and ask user to re-confirm
			exit_flag = true;
			Toast.makeText(this, "Please click BACK again to exit",
					Toast.LENGTH_SHORT).show();
            // Start a task to reset flag after few time
			Handler handler = new Handler();
			// After 2000 ms the flag is cleared, so a later single press only shows the prompt
			// again.
			handler.postDelayed(new ExitFlagResetRunnable(this), 2000);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//assign layout to the activity
		setContentView(R.layout.activity_main);

		// button to click to start redialing
		final Button buttonStart = (Button) findViewById(R.id.button1);

		// button to click to cancel redialing
		final Button buttonCancel = (Button) findViewById(R.id.button3);

		// Button to end the current call
		final Button buttonStop = (Button) findViewById(R.id.button2);

		// Check box to enable speaker whle dialing
		final CheckBox speakerCheck = (CheckBox) findViewById(R.id.checkBox1);

		// Edit text box to store mobile number
		mobile_num_plus = (EditText) findViewById(R.id.editText4);

		// Edit text box to store number of calls to be redialed
		final EditText noofcallsedittext = (EditText) findViewById(R.id.editText3);

		// Edit text box to store time (in seconds) for each call
		final EditText callforedittext = (EditText) findViewById(R.id.editText2);

		// Edit text box to store time (in seconds) for time delay before the
		// next call is redialed
		final EditText delaybeforeeditext = (EditText) findViewById(R.id.editText1);

		// Text view to display the call count of redialed calls
		final TextView callCount = (TextView) findViewById(R.id.mytextview);

		// disable Cancel buttton and Stop Button
		buttonCancel.setEnabled(false);
		buttonStop.setEnabled(false);

		// Intialize the call dialer with current context
		dialer.setContext(getApplicationContext());

		// listenerRegistered is static, so registration happens once per process. If the activity
		// is recreated, the first instance's listener keeps receiving call states, not this
		// instance's new one.
		if (CallConfig.listenerRegistered == false) {
			TelephonyManager telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Register the PhoneCallStateListener with this activity
			telephonyManager.listen(phoneCallListener,
					PhoneStateListener.LISTEN_CALL_STATE);
			CallConfig.listenerRegistered = true;
		}

		// Based on the value of speaker state (on/off) in checkbox
		speakerCheck.setOnClickListener(new SpeakerCheckListener(this,speakerCheck));

	    // Execute the calls on click of Start Redial button
		buttonStart.setOnClickListener(new StartClickListener(this,noofcallsedittext,callforedittext,delaybeforeeditext,buttonStop,buttonCancel,buttonStart,callCount));
				
		// OnTouchListener for Mobile text box
		mobile_num_plus.setOnTouchListener(new ContactPickTouchListener(this));
		
		// Stop current call execution
		buttonStop.setOnClickListener(new StopClickListener(this,buttonStop,buttonCancel,buttonStart));

		// Stop entire redial on click of cancel button
		buttonCancel.setOnClickListener(new CancelClickListener(this,buttonStop,buttonCancel,buttonStart));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// the settings item closes the activity
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
