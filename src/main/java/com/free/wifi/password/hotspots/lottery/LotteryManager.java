/*
 * Singleton that draws tickets from the server, reports a ticket's city and keeps the current
 * ticket list for the UI. A draw that yields a valid ticket records it in LotteryTicketCache and
 * calls refresh. refresh runs TicketRefreshTask on the query thread, which posts ListUpdateTask to
 * the main handler, which refills tickets and calls notifyRefreshables. Whether a ticket has ever
 * been obtained is kept in a field and mirrored to a boolean preference, so it survives restarts.
 */
package com.free.wifi.password.hotspots.lottery;

import android.os.Handler;
import android.text.TextUtils;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.lottery.store.LotteryTicketCache;
import com.free.wifi.password.hotspots.lottery.store.ShareWifiStateCache;
import com.free.wifi.password.hotspots.response.JsonResponse;
import com.free.wifi.password.hotspots.network.HttpJsonClient;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.WifiHelper;
import com.free.wifi.password.hotspots.worker.QueryHandlerThread;
import com.mobile.context.AppContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class LotteryManager {
   private static final LotteryManager instance = new LotteryManager();
   /**
    * Shared with TicketRefreshTask for its ticket requests.
    */
   final HttpJsonClient httpClient;
   /**
    * Filled by ListUpdateTask on the main handler; as a HashSet keyed by LotteryTicket.equals,
    * tickets with equal ids collapse to one.
    */
   final Set tickets;
   /**
    * Bound to the QueryHandlerThread looper, so refresh work runs there.
    */
   private final Handler handler;
   /**
    * Weak-keyed map used as a set: the Integer value is never read, and refreshables vanish once
    * collected.
    */
   private final Map refreshables;
   private boolean ticketObtained;

   private LotteryManager() {
      this.refreshables = new WeakHashMap();
      this.handler = new Handler(QueryHandlerThread.getInstance().getLooper());
      this.tickets = new HashSet();
      this.ticketObtained = false;
      new WifiHelper(AppContext.getContext());
      this.httpClient = new HttpJsonClient();
      boolean hasTicket;
      // Starts from the stored flag, which is false when it was never written.
      if(ConnectProcessor.getBooleanPref(AppContext.getContext(), "pre_lottery_ticket", "key_has_ticket", false) && true) {
         hasTicket = true;
      } else {
         hasTicket = false;
      }

      this.ticketObtained = hasTicket;
   }

   public static LotteryManager getInstance() {
      return instance;
   }

   /**
    * Synchronized together with addListener so the weak map is not changed while it is
    * iterated. Each refreshable runs on the caller's thread.
    */
   final synchronized void notifyRefreshables() {
      Iterator iterator = this.refreshables.entrySet().iterator();

      while(iterator.hasNext()) {
         ((Refreshable)((Entry)iterator.next()).getKey()).refresh();
      }

   }

   /**
    * Blocking network call; do not run it on the main thread. Returns null for an empty bssid, no
    * active activity, no trace id, an empty response, a nonzero code or no data. An invalid ticket
    * is still returned.
    */
   final LotteryTicket drawLottery(String bssid) {
      LotteryTicket result = null;
      if(TextUtils.isEmpty(bssid)) {
         Logger.error("LotteryTicketManager", "drawLottery empty bssid");
      } else {
         LotterySettings settings = LotterySettings.getInstance();
         if(settings.hasActivity()) {
            // The trace id is looked up per bssid; without one, no request is made.
            String traceId = ShareWifiStateCache.getInstance().getTraceId(bssid);
            if(TextUtils.isEmpty(traceId)) {
               Logger.error("LotteryTicketManager", "drawLottery empty traceId");
            } else {
               String responseText = ConnectProcessor.requestLotteryDraw(this.httpClient, bssid, traceId, settings.getActivityId());
               if(!TextUtils.isEmpty(responseText)) {
                  JsonResponse response = ConnectProcessor.parseDataResponse(responseText);
                  if(response != null && response.status == 0 && response.data != null) {
                     // A missing "ticket" object gives null, which produces an invalid ticket.
                     JSONObject ticketJson = response.data.optJSONObject("ticket");
                     LotteryTicket ticket = new LotteryTicket(ticketJson);
                     if(!ticket.isInvalid()) {
                        LotteryTicketCache.getInstance().recordLottery(ticket);
                        // Refreshing after the cache write lets TicketRefreshTask read the new
                        // ticket from the cache.
                        instance.refresh();
                        // The flag and the preference are written only for the first valid ticket.
                        if(!this.ticketObtained) {
                           this.ticketObtained = true;
                           ConnectProcessor.putBooleanPref(AppContext.getContext(), "pre_lottery_ticket", "key_has_ticket", true);
                        }
                     }

                     result = ticket;
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * A refreshable added twice is kept once.
    */
   public final synchronized void addListener(Refreshable refreshable) {
      this.refreshables.put(refreshable, Integer.valueOf(1));
   }

   public final synchronized void removeListener(Refreshable refreshable) {
      this.refreshables.remove(refreshable);
   }

   /**
    * Returns true only when the server answers status 0 with data whose reported flag is true. A
    * null or invalid ticket, an empty city, or an empty or unparsable response each give false.
    */
   final boolean reportCity(LotteryTicket ticket) {
      boolean reported = false;
      if(ticket == null) {
         Logger.error("LotteryTicketManager", "reportLotteryCity ticket is null");
      } else if(ticket.isInvalid()) {
         Logger.error("LotteryTicketManager", "reportLotteryCity ticket is failed");
      } else {
         String city = ticket.city;
         if(TextUtils.isEmpty(city)) {
            Logger.error("LotteryTicketManager", "reportLotteryCity city is empty");
         } else {
            String responseText = ConnectProcessor.reportTicket(this.httpClient, ticket.ticketId, city);
            if(TextUtils.isEmpty(responseText)) {
               Logger.error("LotteryTicketManager", "reportLotteryCity response is empty");
            } else {
               JsonResponse response = ConnectProcessor.parseDataResponse(responseText);
               if(response == null) {
                  Logger.error("LotteryTicketManager", "reportLotteryCity info is null");
               } else if(response.status == 0) {
                  JSONObject data = response.data;
                  if(data != null && data.optBoolean("reported")) {
                     Object[] formatArgs = new Object[]{ticket.ticketId, city};
                     String successLog = String.format("reportLotteryCity request success, ticketId: %s, city: %s", formatArgs);
                     Logger.error("LotteryTicketManager", successLog);
                     reported = true;
                  } else {
                     Logger.error("LotteryTicketManager", "reportLotteryCity request fail, data is empty");
                  }
               } else {
                  StringBuilder failLog = (new StringBuilder("reportLotteryCity request fail, status is ")).append(response.status);
                  Logger.error("LotteryTicketManager", failLog.toString());
               }
            }
         }
      }

      return reported;
   }

   public final boolean hasTicket() {
      return this.ticketObtained;
   }

   /**
    * Does not block: it posts a refresh to the query thread, and refreshables hear about the
    * result later through notifyRefreshables.
    */
   public final void refresh() {
      this.handler.post(new TicketRefreshTask(this));
   }

   /**
    * Returns a new list, so callers can change it without touching the set.
    */
   public final List getTickets() {
      return new ArrayList(this.tickets);
   }
}
