package com.zalbetor.autoredial;

import android.widget.TextView;

// Shows the current call count on the UI thread
class CallCountUpdater implements Runnable {
	final DialLoopRunnable loop;
	private final TextView callCount;

	CallCountUpdater(DialLoopRunnable loop, TextView callCount) {
		this.loop = loop;
		this.callCount = callCount;
	}

	@Override
	public void run() {
		// currentCount is read when this runs, so it may already be past the value it had when
		// this was posted.
		callCount.setText("Call Count:" + CallConfig.currentCount);
	}
}
