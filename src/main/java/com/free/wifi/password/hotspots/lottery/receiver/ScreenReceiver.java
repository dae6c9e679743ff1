/*
 * Turns the system screen-on and screen-off broadcasts into calls on a ScreenStateListener.
 * register builds the filter, attaches a new receiver to the application context and returns it,
 * and that same instance must later be passed to unregister. onReceive reports true for screen on
 * and false for screen off. It ignores other actions and does nothing when no listener was given.
 */
package com.free.wifi.password.hotspots.lottery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mobile.log.Logger;

public class ScreenReceiver extends BroadcastReceiver
{

	private ScreenStateListener listener;

	private ScreenReceiver(ScreenStateListener listener)
	{
		this.listener = listener;
	}

	public static ScreenReceiver register(Context context, ScreenStateListener listener)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_ON");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.setPriority(1000);
		ScreenReceiver receiver = new ScreenReceiver(listener);
		// Registered on the application context, the receiver outlives the calling component until
		// unregister is called.
		context.getApplicationContext().registerReceiver(receiver, filter);
		return receiver;
	}

	public static void unregister(Context context, ScreenReceiver receiver)
	{
		context.getApplicationContext().unregisterReceiver(receiver);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (listener != null)
		{
			String action = intent.getAction();
			Logger.debug("ScreenReceiver", "receive " + action);
			if ("android.intent.action.SCREEN_ON".equals(action))
				listener.onScreenChanged(true);
			else if ("android.intent.action.SCREEN_OFF".equals(action))
				listener.onScreenChanged(false);
		}
	}
}
