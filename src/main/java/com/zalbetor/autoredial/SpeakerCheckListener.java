/*
 * Copies the speaker checkbox state into the shared CallConfig.speakerOn flag on each click; the
 * phone call listener reads that flag when an outgoing call goes off-hook to decide whether to
 * turn the speakerphone on.
 */
package com.zalbetor.autoredial;

import android.view.View;
import android.widget.CheckBox;

class SpeakerCheckListener implements View.OnClickListener {
	private final CheckBox speakerCheck;
	final MainActivity activity;

	SpeakerCheckListener(MainActivity activity, CheckBox speakerCheck) {
		this.activity = activity;
		this.speakerCheck = speakerCheck;
	}

	@Override
	public void onClick(View v) {
		try {
			if (speakerCheck.isChecked()) {
				CallConfig.speakerOn = true;
			} else {
				CallConfig.speakerOn = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
