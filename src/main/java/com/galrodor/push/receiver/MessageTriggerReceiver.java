/*
 * Broadcast receiver that turns system events into requests to start the push message service.
 * Connectivity changes and media-scan completion start it at once, but only when NetworkChecker
 * reports a usable network. Boot completion instead schedules a BootCompletedTask one minute
 * later, and that task starts the service without any network check.
 */
package com.galrodor.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.format.DateUtils;

import com.mobile.log.Logger;
import com.mobile.support.NetworkChecker;
import com.galrodor.push.PushPrefs;

/**
 *消息触发的接受者
 */
public class MessageTriggerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();   
		   // Each branch passes its own action string to startMessageService, so the request
		   // records which event caused it; any other action is ignored.
		   if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if(NetworkChecker.isAvailable(context)){
				PushPrefs.startMessageService(context, false, ConnectivityManager.CONNECTIVITY_ACTION);
				Logger.info("push_message","network state change,get push messages");
			}
		   } else if(Intent.ACTION_BOOT_COMPLETED.equals(action)){
				Handler handler=new Handler();
				BootCompletedTask task = new BootCompletedTask(context);
				// The Handler binds to the main thread's looper, so the
				// task runs there after onReceive returns.
				handler.postDelayed(task, DateUtils.MINUTE_IN_MILLIS);
		   } else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)){
				if(NetworkChecker.isAvailable(context)){
					PushPrefs.startMessageService(context, false, Intent.ACTION_MEDIA_SCANNER_FINISHED);
					Logger.info("push_message","scanner finished,get push messages");
				}
		   }
	}
	
}
