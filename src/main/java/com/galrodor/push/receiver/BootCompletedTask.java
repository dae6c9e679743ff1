/*
 * Runnable posted from the boot broadcast. When it runs, it asks PushPrefs to start the message
 * service, tags the request with the boot-completed action, and logs that.
 */
package com.galrodor.push.receiver;

import android.content.Context;
import android.content.Intent;

import com.mobile.log.Logger;
import com.galrodor.push.PushPrefs;

/**
 *<p>开机完成后延时执行，获取推送消息</p>
 */
final class BootCompletedTask implements Runnable{
	private Context context;
	
	BootCompletedTask(Context context){
		this.context = context;
	}
	@Override
	public final void run() {
		PushPrefs.startMessageService(context, false, Intent.ACTION_BOOT_COMPLETED);
		Logger.info("push_message","boot completed,get push messages");
	}
}
