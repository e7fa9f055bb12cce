package com.zalbetor.autoredial;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;

/**
 * Opens the contact picker when the number field is touched over its right-side drawable. Other
 * touches pass through to normal editing.
 */
class ContactPickTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	ContactPickTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Get the x coordinate of the right edge of the edit text box
				final int DRAWABLE_RIGHT = activity.mobile_num_plus.getRight()
						- activity.mobile_num_plus.getTotalPaddingRight();
				// Check if user clicked on the right edge of the edit text box
				// and if so start contact selection activity
				if (event.getRawX() >= (DRAWABLE_RIGHT)) {
					// Intent to choose contact book for getting mobile phone
					// number
					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					// Launch the activity passing it the request code
					activity.startActivityForResult(intent, 1);
					// Returning true consumes the touch, so the field does not handle it as an
					// edit.
					return true;
				}
			}

		} catch (Exception e) {

		}
		return false;
	}
}
