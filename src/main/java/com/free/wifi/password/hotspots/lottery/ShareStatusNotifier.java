/*
 * Delivers a finished share to listeners. LotteryEventBus posts it to the main handler after
 * clearing its sharing key, and run hands each registered share listener the item and the raw
 * connect result code, not the tracking code.
 */
package com.free.wifi.password.hotspots.lottery;

import java.util.Iterator;
import java.util.Map.Entry;

final class ShareStatusNotifier implements Runnable {
   private LotteryEventBus thread;
   private ShareWifiItem item;
   private int status;

   ShareStatusNotifier(LotteryEventBus thread, ShareWifiItem item, int status) {
      this.thread = thread;
      this.item = item;
      this.status = status;
   }

   @Override
   public final void run() {
      Iterator iterator = this.thread.shareListeners.entrySet().iterator();

      while(iterator.hasNext()) {
         ShareListener listener = (ShareListener)((Entry)iterator.next()).getKey();
         if(listener != null) {
            listener.onShareStatus(this.item, this.status);
         }
      }

   }
}
