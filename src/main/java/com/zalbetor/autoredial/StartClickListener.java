/*
 * Checks the redial form when Start is clicked and launches the dial loop. It copies the four text
 * fields into the shared CallConfig strings, then shows a toast and stops if the number or call
 * count is empty. Otherwise it fills defaults for an empty call time or delay, sets redialing,
 * swaps the button states, posts the notification and starts DialLoopRunnable on a new thread.
 */
package com.zalbetor.autoredial;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

class StartClickListener implements View.OnClickListener {
	private final EditText noofcallsedittext;
	private final EditText callforedittext;
	private final EditText delaybeforeeditext;
	private final Button buttonStop;
	private final Button buttonCancel;
	private final Button buttonStart;
	private final TextView callCount;
	final MainActivity owner;

	StartClickListener(MainActivity owner, EditText noofcallsedittext, EditText callforedittext, EditText delaybeforeeditext, Button buttonStop,Button buttonCancel, Button buttonStart, TextView callCount) {
		this.owner = owner;
		this.noofcallsedittext = noofcallsedittext;
		this.callforedittext = callforedittext;
		this.delaybeforeeditext = delaybeforeeditext;
		this.buttonStop = buttonStop;
		this.buttonCancel = buttonCancel;
		this.buttonStart = buttonStart;
		this.callCount = callCount;
	}

	@Override
	public void onClick(View v) {
		try {
			// The values are kept as text here and parsed as integers only later, by the dial loop
			// and the call listener.
			CallConfig.phoneNumber = owner.mobile_num_plus.getText().toString();
			CallConfig.callCount = noofcallsedittext.getText().toString();
			CallConfig.callTime = callforedittext.getText().toString();
			CallConfig.delaySeconds = delaybeforeeditext.getText().toString();

			System.out.println("outgoing_number" + CallConfig.phoneNumber);
			System.out.println("numberofcalls" + CallConfig.callCount);
			System.out.println("calltime" + CallConfig.callTime);
			System.out.println("delay" + CallConfig.delaySeconds);

			// Only an empty number or an empty call count blocks the start; the checks run in
			// order, so at most one toast shows.
			if (CallConfig.phoneNumber.equals("")) {
				Toast.makeText(owner, "Please Enter Mobile Number",Toast.LENGTH_SHORT).show();
			} else if (CallConfig.callCount.equals("")) {
				Toast.makeText(owner, "Please Enter Number Of Calls",Toast.LENGTH_SHORT).show();
			} else {
				if (CallConfig.callTime.equals("")) {
					// An empty call time becomes 3600, so the hang-up timer fires after 3600 *
					// 1000 ms, one hour.
					CallConfig.callTime = "3600";
				}
				if (CallConfig.delaySeconds.equals("")) {
					// An empty delay becomes 1, a one-second sleep between calls.
					CallConfig.delaySeconds = "1";
				}

				// Change state to redialing
				CallConfig.redialing = true;
				// enable Cancel and Stop buttons
				buttonCancel.setEnabled(true);
				// Stop and Cancel become usable only once a run has started; ResetUiRunnable and
				// the Stop and Cancel listeners switch them off again.
				buttonStop.setEnabled(true);
				// disable Start buttons
				buttonStart.setEnabled(false);
				// start with zero call count
				CallConfig.currentCount = 0;

				// Show notification to this activity
				owner.showNotification("Auto Redial","Auto Redial");

				// instantiate new thread to avoid UI freeze
				new Thread(new DialLoopRunnable(this, callCount,buttonCancel, buttonStop, buttonStart)).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
