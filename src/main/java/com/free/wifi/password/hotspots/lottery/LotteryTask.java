package com.free.wifi.password.hotspots.lottery;

import android.os.AsyncTask;

import com.free.wifi.password.hotspots.lottery.store.LotteryTicketCache;
import com.free.wifi.password.hotspots.network.Logger;

/**
 * Claims a winning ticket for a city. The ticket is changed in place, so lists holding it show the
 * claim without a reload.
 */
public final class LotteryTask extends AsyncTask<Void, Void, Boolean> {
   private LotteryTicket ticket;
   private String city;
   private ResultCallback callback;

   /**
    * The callback may be null.
    */
   public LotteryTask(LotteryTicket ticket, String city, ResultCallback callback) {
      this.ticket = ticket;
      this.city = city;
      this.callback = callback;
   }

   @Override
   protected final Boolean doInBackground(Void... params) {
      // reportCity reads the city from the ticket.
      this.ticket.city = this.city;
      boolean reported = LotteryManager.getInstance().reportCity(this.ticket);
      if(reported) {
         // A non-zero status marks the ticket claimed; TicketRefreshTask then queries it until its
         // voucher is opened.
         this.ticket.status = 1;
         LotteryTicketCache.getInstance().recordLottery(this.ticket);
         LotteryManager.getInstance().refresh();
      }

      Logger.debug("LotteryTask", "[reportCity] ticket : " + this.ticket + ", result : " + reported);
      return Boolean.valueOf(reported);
   }

   @Override
   protected final void onPostExecute(Boolean reported) {
      if(this.callback != null) {
         this.callback.onResult(reported.booleanValue());
      }

   }
}
