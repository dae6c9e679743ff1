/*
 * Sets up process-wide services when the application starts: the shared context, log levels chosen
 * from a debug resource flag, analytics with the channel read from ChannelInfo, the background
 * service start and the push configuration.
 */
package com.free.wifi.password.hotspots.application;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import com.lorviren.UserConfig;
import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.WifiMasterService;
import com.free.wifi.password.hotspots.push.PushConfig;
import com.free.wifi.password.hotspots.network.Logger;
import com.mobile.context.AppContext;
import com.mobile.support.ChannelInfo;
import com.galrodor.push.provider.PushProvider;

public class WifiMaster extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so that code reading AppContext.getContext(), such as the WifiStateDbHelper
		// singleton, sees this application.
		AppContext.init(this);
		
		Resources resources = getResources();
		// A missing Resources object is treated as a release build.
		boolean isDebug = resources != null ? resources.getBoolean(R.bool.app_debug) : false;
		
		Logger.level = isDebug ? 1 : 6;
		com.mobile.log.Logger.init(this, isDebug ? 0 : 5);
		
		ChannelInfo channelInfo = ChannelInfo.getInstance();
		String channel = channelInfo.getBelugaChannel();
		Log.i("beluga_channel", channel);
		Log.i("apiChannelName", channelInfo.getApiChannel());
		UserConfig userConfig = new UserConfig("YOUR_BELUGA_APP_KEY", channel);
		// 300000L * 2 gives 600000 ms, ten minutes.
		userConfig.setContinueSessionMs(300000L * 2);
		LorviRenAnalytics.initBelugaConfig(new LorviRenAnalytics.BelugaConfig(userConfig, this, 120000, "YOUR_BELUGA_APP_KEY", getPackageName()));

		getApplicationContext();
        WifiMasterService.startOnBoot();
        
        PushProvider.setInstance(new PushConfig());
	}
}
