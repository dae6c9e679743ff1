/*
 * Replaces LotteryManager's ticket set with a freshly refreshed list on the main handler, then
 * tells refreshables; clearing first drops tickets absent from the new list.
 */
package com.free.wifi.password.hotspots.lottery;

import java.util.List;
import java.util.Set;

final class ListUpdateTask implements Runnable {
   private LotteryManager manager;
   private List list;

   ListUpdateTask(LotteryManager manager, List list) {
      this.manager = manager;
      this.list = list;
   }

   @Override
   public final void run() {
      this.manager.tickets.clear();
      Set tickets = this.manager.tickets;
      tickets.addAll(this.list);
      this.manager.notifyRefreshables();
   }
}
