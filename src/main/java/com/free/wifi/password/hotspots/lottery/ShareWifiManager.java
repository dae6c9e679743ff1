package com.free.wifi.password.hotspots.lottery;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.lottery.activity.ShareTipActivity;
import com.free.wifi.password.hotspots.lottery.store.ShareWifiStateCache;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.free.wifi.password.hotspots.network.WifiRowLoader;
import com.free.wifi.password.hotspots.share.ShareWifiListener;
import com.free.wifi.password.hotspots.share.ShareWifiNotifier;
import com.free.wifi.password.hotspots.worker.QueryHandlerThread;
import com.mobile.context.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Holds the lottery's spot list, records the server's answer to each share and offers the share
 * prompt when a spot not shared yet gets connected. Loading runs on the query thread.
 */
public final class ShareWifiManager implements ShareWifiListener, Handler.Callback {
   /**
    * Built eagerly; LotterySettings' constructor touches it, so this must not call
    * LotterySettings.getInstance().
    */
   private static final ShareWifiManager instance = new ShareWifiManager();
   private final Handler handler;
   private final Map listeners;
   private List wifiItems;

   private ShareWifiManager() {
      this.handler = new Handler(QueryHandlerThread.getInstance().getLooper(), this);
      // Weak keys, like the other lottery listener maps; the values are unused markers.
      this.listeners = new WeakHashMap();
      this.wifiItems = new ArrayList();
      ShareWifiNotifier.getInstance().addListener(this);
   }

   public static ShareWifiManager getInstance() {
      return instance;
   }

   /**
    * Returns a copy, never null.
    */
   public final synchronized List getWifiItems() {
      return new ArrayList(this.wifiItems);
   }

   public final synchronized void addListener(DataChangeListener listener) {
      if(listener != null) {
         this.listeners.put(listener, Integer.valueOf(1));
      }

   }

   public final synchronized void removeListener(DataChangeListener listener) {
      if(listener != null) {
         this.listeners.remove(listener);
      }

   }

   private synchronized void notifyListeners() {
      Iterator iterator = this.listeners.entrySet().iterator();

      while(iterator.hasNext()) {
         DataChangeListener listener = (DataChangeListener)((Entry)iterator.next()).getKey();
         if(listener != null) {
            listener.update();
         }
      }

   }

   /**
    * Reloads the spots on the query thread (message 1), then tells the listeners.
    */
   public final void refreshSharedWifi() {
      this.handler.sendEmptyMessage(1);
   }

   /**
    * Checks the connected spot on the query thread (message 2).
    */
   public final void onNetworkChanged(NetworkInfo networkInfo) {
      Logger.debug("ShareWifiManager", "[onNetworkChanged] " + networkInfo);
      this.handler.sendEmptyMessage(2);
   }

   /**
    * Status is 0 when the server took the password as new, 1 when it knew the spot already and -1
    * when the upload failed, in which case the share stays queued and reports again later.
    */
   @Override
   public final void onShareStatus(int status, String ssid, String bssid, String traceId) {
      ShareWifiStateCache cache = ShareWifiStateCache.getInstance();
      if(status == -1) {
         Logger.debug("ShareWifiManager", "[onShareStatus] upload failed, wifi : " + ssid);
      } else if(cache.getState(bssid) >= ShareWifiItem.STATE_DRAWN) {
         // A spot drawn once keeps its state, so sharing it again earns no second draw.
         Logger.debug("ShareWifiManager", "[onShareStatus] already drawn, wifi : " + ssid);
      } else {
         cache.recordState(bssid, ssid, status == 0 ? ShareWifiItem.STATE_SHARED : ShareWifiItem.STATE_REJECTED, traceId);
         this.notifyListeners();
      }

   }

   // what == 1 loads the secured spots from the last scan, what == 2 offers the share prompt
   @Override
   public final boolean handleMessage(Message message) {
      Context context = AppContext.getContext();
      switch(message.what) {
      case 1:
         ArrayList rows = WifiRowLoader.queryWifiRows(context, "security != ?", new String[]{String.valueOf(0)});
         ArrayList items = new ArrayList();
         Iterator iterator = rows.iterator();

         while(iterator.hasNext()) {
            WifiRowInfo row = (WifiRowInfo)iterator.next();
            // The state is kept per bssid, so a row without one cannot take part.
            if(!TextUtils.isEmpty(row.bssid)) {
               items.add(new ShareWifiItem(row));
            }
         }

         Logger.debug("ShareWifiManager", "[refreshSharedWifi] spots : " + items.size());
         synchronized(this) {
            this.wifiItems = items;
         }

         this.notifyListeners();
         break;
      case 2:
         WifiInfo wifiInfo = new WifiHelper(context).refreshConnectionInfo();
         String bssid = wifiInfo == null ? null : wifiInfo.getBSSID();
         if(TextUtils.isEmpty(bssid)) {
            break;
         }

         // A lottery share connects to the spot itself; that connection needs no prompt.
         if(LotteryEventBus.getInstance().hasSharingTask()) {
            Logger.debug("ShareWifiManager", "[onNetworkChanged] a lottery share is running");
            break;
         }

         if(ShareWifiStateCache.getInstance().getState(bssid) != ShareWifiItem.STATE_NONE) {
            break;
         }

         // Only secured spots are offered, the same ones the lottery list shows.
         if(WifiRowLoader.queryWifiRows(context, "bssid = ? AND security != ?", new String[]{bssid, String.valueOf(0)}).isEmpty()) {
            break;
         }

         Intent intent = new Intent(context, ShareTipActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
      }

      return true;
   }
}
