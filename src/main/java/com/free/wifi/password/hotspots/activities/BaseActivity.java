/*
 * Reports every pause and resume of activities built on this class to the analytics wrapper, so
 * subclasses inherit tracking.
 */
package com.free.wifi.password.hotspots.activities;

import android.app.Activity;

import com.lorviren.wrapper.LorviRenAnalytics;

public class BaseActivity extends Activity {
	@Override
	protected void onPause() {
		LorviRenAnalytics.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LorviRenAnalytics.onResume(this);
	}
}
