/*
 * Re-queries the server for cached tickets that are claimed but unopened, then publishes the whole
 * cached list. LotteryManager.refresh posts it to the query thread, so each blocking request runs
 * there, and the final step hands the list to ListUpdateTask on the main handler.
 */
package com.free.wifi.password.hotspots.lottery;

import android.text.TextUtils;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.lottery.store.LotteryTicketCache;
import com.free.wifi.password.hotspots.response.JsonResponse;
import com.free.wifi.password.hotspots.network.MainHandler;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

final class TicketRefreshTask implements Runnable {
   private LotteryManager manager;

   TicketRefreshTask(LotteryManager manager) {
      this.manager = manager;
   }

   // Re-fetches cached tickets that are not yet opened and stores the ones that changed
   @Override
   public final void run() {
      LotteryTicketCache cache = LotteryTicketCache.getInstance();
      List cachedTickets = cache.getTickets();
      Iterator iterator = cachedTickets.iterator();

      while(true) {
         LotteryTicket ticket;
         // The inner loop skips tickets with status 0 and tickets already opened. Running out of
         // tickets is the only exit, and tickets updated in place are included in the posted list.
         do {
            if(!iterator.hasNext()) {
               ListUpdateTask updateTask = new ListUpdateTask(this.manager, cachedTickets);
               MainHandler.getHandler().post(updateTask);
               return;
            }

            ticket = (LotteryTicket)iterator.next();
         } while(ticket.isSuccess() || !ticket.isNotOpened());

         String responseText = ConnectProcessor.requestLotteryTicket(this.manager.httpClient, ticket.ticketId);
         if(!TextUtils.isEmpty(responseText)) {
            JsonResponse response = ConnectProcessor.parseDataResponse(responseText);
            if(response != null && response.status == 0) {
               JSONObject ticketJson = response.data.optJSONObject("ticket");
               // Keeping the cached status and city means update changes only JSON-derived fields;
               // a missing ticket object yields a different id, so update returns false.
               LotteryTicket fresh = new LotteryTicket(ticket.status, ticketJson, ticket.city);
               if(ticket.update(fresh)) {
                  cache.recordLottery(ticket);
               }
            }
         }
      }
   }
}
