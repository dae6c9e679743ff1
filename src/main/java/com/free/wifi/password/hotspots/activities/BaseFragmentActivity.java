/*
 * Gives fragment-based activities the same pause and resume reporting to the analytics wrapper as
 * the plain activity base.
 */
package com.free.wifi.password.hotspots.activities;

import android.support.v4.app.FragmentActivity;

import com.lorviren.wrapper.LorviRenAnalytics;

public class BaseFragmentActivity extends FragmentActivity {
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
