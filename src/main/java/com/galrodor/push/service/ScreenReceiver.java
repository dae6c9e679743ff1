/*
 * Receiver for screen on and off broadcasts that forwards each one to the LaunchedAppManager
 * singleton. MessageService registers one instance at runtime, and any other action is ignored.
 */
package com.galrodor.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.log.Logger;
import com.galrodor.push.LaunchedAppManager;

	/**
	 * 接收屏幕开关事件
	 */
	final class ScreenReceiver extends BroadcastReceiver {
		private static String TAG = "ScreenReceiver";
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				Logger.verbose(TAG,"screen on");
				LaunchedAppManager.getInstance().onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Logger.verbose(TAG,"screen off");
				LaunchedAppManager.getInstance().onScreenOff();
			}
		}
	}
