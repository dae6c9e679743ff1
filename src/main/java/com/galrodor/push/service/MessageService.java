/*
 * Started service that fetches push messages and shows the new ones. onCreate sets up preferences,
 * the web client, an AlarmController whose PendingIntent restarts this same service, and a
 * process-wide screen receiver. Each start with push enabled resets the alarm on an AlarmThread
 * and launches a CheckMessageThread, which calls checkMessages. A 200 response passes its messages
 * to handleMessages, and other results go to the PushProvider listener.
 */
package com.galrodor.push.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.mobile.log.Logger;
import com.mobile.support.DeviceInfo;
import com.mobile.support.NetworkChecker;
import com.galrodor.push.AlarmController;
import com.galrodor.push.LaunchedAppManager;
import com.galrodor.push.MessageResponse;
import com.galrodor.push.MessagesStore;
import com.galrodor.push.PushPrefs;
import com.galrodor.push.WebServiceClient;
import com.galrodor.push.provider.PushListener;
import com.galrodor.push.provider.PushProvider;
import com.galrodor.push.model.Message;

import org.apache.http.HttpStatus;

import java.util.List;

/**
 * 推送的消息服务
 */
public class MessageService extends Service {
	/** 屏幕状态管理 */
    private LaunchedAppManager screenStatusManager;
    /** 定时器 */
    AlarmController alarmController;
	/** 消息服务偏好设置*/
    PushPrefs pushPrefs;
    /** 获取消息 WEB Service客户端 */
    private WebServiceClient messageFetcher;
    /** 消息检查线程 */
    Thread checkThread = null;
    /** 屏幕开关的广播接收者 */
    private static BroadcastReceiver screenReceiver;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override  
    public void onCreate() {   
        super.onCreate(); 
        Logger.debug("MessageService","onCreate");
        DeviceInfo.getInstance().init(this);
		pushPrefs = PushPrefs.getInstance(this);
		messageFetcher = WebServiceClient.getInstance(this);
		// Alarm starts carry extra_source=source_alarm, which onStartCommand only logs; they have
		// no force extra, so they check only when a check is due.
		Intent intent = new Intent(this, MessageService.class);
		intent.putExtra("extra_source", "source_alarm");
		PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
		alarmController = new AlarmController(this, alarmIntent);
		screenStatusManager = LaunchedAppManager.getInstance();
		screenStatusManager.setContext(this);
		//注册屏幕开关的广播接收者
        Context context = getApplicationContext();
        // screenReceiver is static, so it is registered once per process on the application
        // context even if the service is created again.
        if (screenReceiver == null) {
        	screenReceiver = new ScreenReceiver();
        	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        	filter.addAction(Intent.ACTION_SCREEN_OFF);
        	context.registerReceiver(screenReceiver,filter);
        	Logger.verbose("MessageService","register ScreenReceiver");
        }
        boolean isScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
        Logger.debug("MessageService" ,"initScreenState isScreenOn: "+isScreenOn);
        // Only the off state is pushed at startup; later changes arrive through ScreenReceiver.
        if (!isScreenOn) screenStatusManager.onScreenOff();
    }  

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStart(intent, startId);
		Logger.debug("MessageService","onStartCommand with flags" + flags);
		// A null intent is skipped; with START_NOT_STICKY the system does not restart a killed
		// service just to redeliver one.
		if (intent != null) {
			if (pushPrefs.isEnabled()) {
				// force defaults to false; when true it lets the check thread skip the
				// shouldCheckNotifications gate.
				boolean force = intent.getBooleanExtra("force", false);
				Logger.debug("MessageService","onStartCommand force: " + force + "  source: " + intent.getStringExtra("extra_source"));
				// Both steps run on their own threads so onStartCommand returns at once, and the
				// alarm is cancelled and restarted on every enabled start, alarm-triggered ones
				// included.
				newAlarm();
				checkMessageAsync(force);
			} else {
				alarmController.cancel();
				stopSelf();
			}
		}
		return START_NOT_STICKY;
	}
	
	/**
	 * 取消并重新设置定时器
	 */
	private void newAlarm() {
		AlarmThread thread = new AlarmThread(this);
		thread.start();
	}

	private void checkMessageAsync(boolean force) {
		
		if(!PushPrefs.getInstance(this).isEnabled()){
			Logger.debug("MessageService","checkMessageAsync push message has been disabled");
			return ;
		}
   		// A start that arrives while checkThread is set launches nothing, so its force flag is
   		// dropped.
   		if (checkThread == null) {
   		    checkThread = new CheckMessageThread(this, force); 
			checkThread.start();
		}
	}
	
	 /**
	  * Runs on the check thread and returns true only for an HTTP 200 response, even when the list
	  * is empty or null. A null response, any other status or an exception returns false, so the
	  * check time stays unchanged and a later start retries.
	  */
	 final boolean checkMessages() {
	        boolean onSuccess = false;
	        try {
	            Logger.debug("MessageService", "Start checking message...");
	            MessageResponse response = messageFetcher.fetchMessages(pushPrefs.getLastMessageId());
	            if (response != null && response.statusCode == HttpStatus.SC_OK) {
	                List<Message> msgs = response.messages;
	                if (msgs != null && msgs.size() > 0) {
	                    Logger.debug("MessageService" ,"Receive message " + msgs);
	                    handleMessages(msgs);
	                } else {
	                    Logger.debug("MessageService" , "Checking message returned null");
	                }

	                onSuccess = true;
	            } else {
		          //请求出错且当前确实没有网络时，状态改为无网络
	            	if (response != null && response.statusCode == -1 && !NetworkChecker.isAvailable(this)){
		            	  response.statusCode = 0;
		            }
	                // The listener may receive a null response and is called on the check thread.
	                PushListener listener = PushProvider.getInstance().getListener();
	                if (listener != null) {
	                    listener.onMessage(response);
	                }
	                onSuccess = false;
	            }
	        } catch (Exception e) {
	        	Logger.info("MessageService", "Retrieve message error" + e);
	            onSuccess = false;
	        }

	        return onSuccess;
	    }
	    
	   /**
	    * The last message id advances to the highest id in the batch before storing, so the next
	    * fetch starts after it.
	    */
	   private void handleMessages(List<Message> msgs) {
        long maxId = Message.getMaxId(msgs);
        if (maxId > 0) {
        	pushPrefs.setLastMessageId(maxId);
        }
        List<Message> newMsgs = MessagesStore.getInstance(this)
                .addMessages(msgs);

        if (newMsgs != null) {
            for (Message msg : newMsgs) {
            	// 应用更新列表类消息不在这里处理
        	   if(msg.getType().equalsIgnoreCase("AppUpdateList")){
        		   continue;
            	} else {
            		 Logger.debug("MessageService","handleMessages() receive a push message: " + msg);
                	 // The id is marked after the show attempt even when show threw, so a message
                	 // is offered for display at most once and a failing one is not retried.
                	 if(!MessagesStore.getInstance(this).isOldMessageId(msg.getId())){
                		 Logger.debug("MessageService","handleMessages() going to show this push message");
                         try {
                             msg.show(getBaseContext());
                         } catch (RuntimeException e) {
                             // a bad message does not keep the rest of its batch from being shown
                             Logger.info("MessageService", "handleMessages() could not show " + msg + ": " + e);
                         }
                         MessagesStore.getInstance(this).markMessageId(msg.getId());
                	 } else {
                		 Logger.debug("MessageService","handleMessages() not going to show this push message");
                	 }
                }
            }
        }
    }
	
}
