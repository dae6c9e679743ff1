package com.free.wifi.password.hotspots.lottery;

import android.text.TextUtils;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.WifiRowInfo;
import com.free.wifi.password.hotspots.lottery.store.ShareWifiStateCache;
import com.mobile.context.AppContext;

/**
 * One spot of the lottery list: a Wi-Fi row plus its lottery state. The state is read from
 * ShareWifiStateCache on every call, so an item shows a share or draw as soon as it is recorded.
 */
public final class ShareWifiItem implements Comparable<ShareWifiItem> {
   /**
    * States stored per bssid in ShareWifiStateCache; -1 is the cache's "never recorded".
    */
   static final int STATE_NONE = -1;
   static final int STATE_SHARED = 0;
   static final int STATE_REJECTED = 1;
   static final int STATE_DRAWN = 2;
   static final int STATE_SEEN = 3;
   public WifiRowInfo wifiInfo;

   ShareWifiItem(WifiRowInfo wifiInfo) {
      this.wifiInfo = wifiInfo;
   }

   private int getState() {
      return ShareWifiStateCache.getInstance().getState(this.wifiInfo.bssid);
   }

   /**
    * Drawable spots first, then spots not shared yet, then the rest; equal ranks keep the rows' own
    * order.
    */
   private int getRank() {
      int rank;
      if(this.canDraw()) {
         rank = 0;
      } else if(this.isNotDrawn()) {
         rank = 1;
      } else {
         rank = 2;
      }

      return rank;
   }

   /**
    * True while the spot has not been shared for the lottery; a click opens the share dialog.
    */
   public final boolean isNotDrawn() {
      return this.getState() == STATE_NONE;
   }

   /**
    * True when the server took the share, with a trace id to draw on, and no draw has been made.
    */
   public final boolean canDraw() {
      return this.getState() == STATE_SHARED && !TextUtils.isEmpty(ShareWifiStateCache.getInstance().getTraceId(this.wifiInfo.bssid));
   }

   /**
    * Blocking network call, run on the LotteryTask thread. A drawn spot cannot be drawn again.
    */
   final LotteryTicket drawLottery() {
      LotteryTicket ticket = LotteryManager.getInstance().drawLottery(this.wifiInfo.bssid);
      if(ticket != null) {
         // A null trace id keeps the stored one.
         ShareWifiStateCache.getInstance().recordState(this.wifiInfo.bssid, this.wifiInfo.ssid, STATE_DRAWN, null);
      }

      return ticket;
   }

   /**
    * Closes a lost draw once the user has acted on it.
    */
   public final void markSeen() {
      ShareWifiStateCache.getInstance().recordState(this.wifiInfo.bssid, this.wifiInfo.ssid, STATE_SEEN, null);
   }

   /**
    * Null for spots that need nothing more, which hides the hint line.
    */
   public final String getHint() {
      String hint = null;
      if(this.canDraw()) {
         hint = AppContext.getContext().getString(R.string.lottery_hint_draw);
      } else if(this.isNotDrawn()) {
         hint = AppContext.getContext().getString(R.string.lottery_hint_share);
      }

      return hint;
   }

   @Override
   public final int compareTo(ShareWifiItem other) {
      int result = this.getRank() - other.getRank();
      if(result == 0) {
         result = this.wifiInfo.compareTo(other.wifiInfo);
      }

      return result;
   }
}
