/*
 * Delivers one finished draw to listeners. LotteryEventBus posts it to the main handler, and run
 * passes the same item and ticket to every registered draw listener, so results arrive off the
 * worker thread.
 */
package com.free.wifi.password.hotspots.lottery;

import java.util.Iterator;
import java.util.Map.Entry;

final class DrawResultNotifier implements Runnable {
   private ShareWifiItem item;
   private LotteryTicket ticket;
   private LotteryEventBus thread;

   DrawResultNotifier(LotteryEventBus thread, ShareWifiItem item, LotteryTicket ticket) {
      this.thread = thread;
      this.item = item;
      this.ticket = ticket;
   }

   @Override
   public final void run() {
      Iterator iterator = this.thread.drawListeners.entrySet().iterator();

      while(iterator.hasNext()) {
         DataListener listener = (DataListener)((Entry)iterator.next()).getKey();
         if(listener != null) {
            listener.onDrawResult(this.item, this.ticket);
         }
      }

   }
}
