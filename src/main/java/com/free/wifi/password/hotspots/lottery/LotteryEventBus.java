/*
 * Runs lottery draws and Wi-Fi shares one at a time on a dedicated handler thread and passes their
 * progress to weakly held listeners. startDraw and startShare queue messages. handleMessage marks
 * the item's bssid as busy, tells listeners on the worker thread that the work started, does the
 * blocking work, clears the busy mark and posts the result to the main handler through
 * DrawResultNotifier or ShareStatusNotifier. The has*Task methods combine that busy mark with
 * pending messages, so callers can see whether work is queued or running.
 */
package com.free.wifi.password.hotspots.lottery;

import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.free.wifi.password.hotspots.WifiRecordManager;
import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.connect.ConnectRequest;
import com.free.wifi.password.hotspots.connect.WifiConnectHandler;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.MainHandler;
import com.free.wifi.password.hotspots.network.ToastPoster;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.free.wifi.password.hotspots.tracking.ResultTrackerBuilder;
import com.mobile.context.AppContext;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public final class LotteryEventBus extends HandlerThread implements Handler.Callback {
   /**
    * Created when the class is initialised, so the worker thread starts the first time the class
    * is used.
    */
   private static final LotteryEventBus instance = new LotteryEventBus();
   /**
    * Weak-keyed maps used as sets: the Integer value carries nothing, and listeners disappear once
    * garbage collected, even without removeListener.
    */
   final Map drawListeners;
   final Map shareListeners;
   private final Handler handler;
   /**
    * Bssid of the item being drawn, set and cleared on the worker thread; it is non-null only
    * while a draw runs.
    */
   private String drawingKey;
   /**
    * Same rule for the share in progress.
    */
   private String sharingKey;

   private LotteryEventBus() {
      // start must come before getLooper, which waits until the thread has prepared its looper;
      // the handler then dispatches to handleMessage on this thread.
      super("LotteryTask", 1);
      this.start();
      this.handler = new Handler(this.getLooper(), this);
      this.drawListeners = new WeakHashMap<>();
      this.shareListeners = new WeakHashMap<>();
   }

   public static LotteryEventBus getInstance() {
      return instance;
   }

   /**
    * Called on the worker thread, so onDrawing runs off the main thread, unlike onDrawResult.
    */
   private synchronized void notifyDrawing(ShareWifiItem item) {
      Iterator iterator = this.drawListeners.entrySet().iterator();

      while(iterator.hasNext()) {
         DataListener listener = (DataListener)((Entry)iterator.next()).getKey();
         if(listener != null) {
            listener.onDrawing(item);
         }
      }

   }

   /**
    * Same as notifyDrawing, for onShareStart, which runs before any Wi-Fi configuration is
    * changed.
    */
   private synchronized void notifyShareStart(ShareWifiItem item) {
      Iterator iterator = this.shareListeners.entrySet().iterator();

      while(iterator.hasNext()) {
         ShareListener listener = (ShareListener)((Entry)iterator.next()).getKey();
         if(listener != null) {
            listener.onShareStart(item);
         }
      }

   }

   /**
    * Posts message 1 with a 100 ms delay. hasDrawingTask() counts the pending message, so it reports
    * busy before the draw starts.
    */
   public final void startDraw(ShareWifiItem item) {
      if(item != null) {
         Message message = this.handler.obtainMessage();
         message.what = 1;
         message.obj = item;
         this.handler.sendMessageDelayed(message, 100L);
      }

   }

   /**
    * Re-adding the same listener keeps one entry; null is ignored.
    */
   public final synchronized void addListener(DataListener listener) {
      if(listener != null) {
         this.drawListeners.put(listener, Integer.valueOf(1));
      }

   }

   public final synchronized void addListener(ShareListener listener) {
      if(listener != null) {
         this.shareListeners.put(listener, Integer.valueOf(1));
      }

   }

   /**
    * Posts message 2 with the same 100 ms delay. hasSharingTask() counts the pending message as busy.
    */
   public final void startShare(ShareWifiItem item) {
      if(item != null) {
         Message message = this.handler.obtainMessage();
         message.what = 2;
         message.obj = item;
         this.handler.sendMessageDelayed(message, 100L);
      }

   }

   public final synchronized void removeListener(DataListener listener) {
      if(listener != null) {
         this.drawListeners.remove(listener);
      }

   }

   public final synchronized void removeListener(ShareListener listener) {
      if(listener != null) {
         this.shareListeners.remove(listener);
      }

   }

   public final boolean hasTask() {
      return this.hasDrawingTask() || this.hasSharingTask();
   }

   /**
    * True from the moment startDraw queues until the draw finishes, because the message is pending
    * before drawingKey is set.
    */
   public final boolean hasDrawingTask() {
      return this.drawingKey != null || this.handler.hasMessages(1);
   }

   public final boolean hasSharingTask() {
      return this.sharingKey != null || this.handler.hasMessages(2);
   }

   // what == 1 draws a lottery ticket, what == 2 shares the wifi
   @Override
   public final boolean handleMessage(Message message) {
      String shareLog;
      switch(message.what) {
      case 1:
         ShareWifiItem drawItem = (ShareWifiItem)message.obj;
         this.drawingKey = drawItem.wifiInfo.bssid;
         Logger.debug("LotteryTask", "[drawLottery] wifi : " + drawItem.wifiInfo.ssid);
         this.notifyDrawing(drawItem);
         // Blocks this thread, so any queued share waits until the draw returns.
         LotteryTicket ticket = drawItem.drawLottery();
         Logger.debug("LotteryTask", "[drawLottery] wifi : " + drawItem.wifiInfo.ssid + ", result : " + ticket);
         // Cleared before posting, so a draw listener calling hasDrawingTask sees false unless
         // another draw is queued.
         this.drawingKey = null;
         MainHandler.getHandler().post(new DrawResultNotifier(this, drawItem, ticket));
         break;
      case 2:
         ShareWifiItem shareItem = (ShareWifiItem)message.obj;
         this.sharingKey = shareItem.wifiInfo.bssid;
         Logger.debug("LotteryTask", "[share] wifi : " + shareItem.wifiInfo.ssid);
         this.notifyShareStart(shareItem);
         AppContext.getContext();
         WifiRowInfo wifiRowInfo = shareItem.wifiInfo;
         WifiHelper wifiHelper = new WifiHelper(AppContext.getContext());
         // An existing saved configuration is reused when the row's networkId matches one;
         // otherwise a new one is built from ssid, password and security, and its returned id is
         // stored back into the row.
         WifiConfiguration configuration = wifiHelper.getConfiguredNetwork(wifiRowInfo.networkId);
         if(configuration == null) {
            WifiConfiguration newConfiguration = WifiHelper.buildConfiguration(wifiRowInfo.ssid, wifiRowInfo.password, wifiRowInfo.security);
            wifiRowInfo.networkId = wifiHelper.addNetwork(newConfiguration);
            Logger.debug("LotteryTask", "shareWifi create config networkId: " + wifiRowInfo.networkId);
         } else {
            Logger.debug("LotteryTask", "shareWifi update config old networkId: " + wifiRowInfo.networkId);
            // Updating an existing network replaces its password, then drops the current
            // connection and disables the network before the new connect attempt.
            WifiHelper.setPassword(configuration, wifiRowInfo.password, wifiRowInfo.security);
            wifiRowInfo.networkId = wifiHelper.updateNetwork(configuration);
            Logger.debug("LotteryTask", "shareWifi update config new networkId: " + wifiRowInfo.networkId);
            StringBuilder disconnectLog = (new StringBuilder("shareWifi update config disconnect ret: ")).append(wifiHelper.disconnect());
            Logger.debug("LotteryTask", disconnectLog.toString());
            StringBuilder disableLog = (new StringBuilder("shareWifi update config disableNetwork ret: ")).append(wifiHelper.disableNetwork(wifiRowInfo.networkId));
            Logger.debug("LotteryTask", disableLog.toString());
         }

         wifiRowInfo.type = 2;
         Logger.debug("LotteryTask", "[share] cache shared wifi : " + wifiRowInfo.ssid);
         // The monitor saves the password once connected and starts the ping service on
         // disconnect.
         ConnectRequest request = new ConnectRequest(wifiRowInfo);
         request.setMonitor(new ShareConnectMonitor(wifiRowInfo));
         ToastPoster result = (new WifiConnectHandler(request)).processConnect();
         boolean enabled = false;
         int trackCode;
         // Maps the connect result to a tracking code: 198 becomes 305; 200, 400 and 401 pass
         // through, and 401 also shows a toast; anything else, for example 500, becomes 197. Only
         // 200 counts as enabled.
         switch(result.resultCode) {
         case 198:
            trackCode = 305;
            break;
         case 200:
            trackCode = 200;
            Logger.debug("LotteryTask", "[share] enable wifi success, wifi : " + wifiRowInfo.ssid);
            enabled = true;
            break;
         case 400:
            trackCode = 400;
            break;
         case 401:
            ToastPoster.showToast();
            trackCode = 401;
            break;
         default:
            trackCode = 197;
         }

         // Only a successful enable records the share in WifiRecordManager.
         if(enabled) {
            WifiRecordManager recordManager = WifiRecordManager.getInstance();
            recordManager.addShare(wifiRowInfo.ssid, wifiRowInfo.bssid, wifiRowInfo.password, 1);
            Logger.debug("LotteryTask", "[share] success");
         } else {
            Logger.debug("LotteryTask", "[share] enable wifi fail, wifi : " + wifiRowInfo.ssid);
         }

         (new ResultTrackerBuilder()).setSource("by_lottery_share").setCode(trackCode).build().sendTrack();
         int status = result.resultCode;
         StringBuilder statusLog = (new StringBuilder("[share] wifi : ")).append(shareItem.wifiInfo.ssid).append(", status : ");
         shareLog = statusLog.append(status).toString();
         Logger.debug("LotteryTask", shareLog);
         // Cleared before notifying, so a listener reading hasSharingTask() sees the share as finished,
         // unless another share is queued.
         this.sharingKey = null;
         // Listeners get the raw result code, not trackCode.
         MainHandler.getHandler().post(new ShareStatusNotifier(this, shareItem, status));
      }

      // Every message is reported as handled, including unknown what values, which do nothing.
      return true;
   }
}
