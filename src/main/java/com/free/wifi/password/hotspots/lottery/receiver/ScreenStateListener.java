/*
 * Callback for screen changes: true means on, false means off.
 */
package com.free.wifi.password.hotspots.lottery.receiver;

public interface ScreenStateListener
{

	public abstract void onScreenChanged(boolean flag);
}
