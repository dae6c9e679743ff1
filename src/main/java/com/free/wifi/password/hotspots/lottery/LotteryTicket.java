/*
 * Holds one lottery ticket parsed from a JSON string, with identity by ticket id, so tickets can
 * live in sets and be merged with update. The raw JSON is kept in data and stored through
 * toContentValues. Status 0 counts as success, and a nonzero status with opened false marks a
 * ticket still worth re-querying.
 */
package com.free.wifi.password.hotspots.lottery;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LotteryTicket {
   /**
    * These defaults stay in place when data is not valid JSON, including null or empty input; the
    * id then stays invalid_id, the only value isInvalid accepts.
    */
   public int status = 0;
   public String city = "City";
   public String subTitle = "subTitle1\nsubtitle2";
   public String ticketId = "invalid_id";
   public String prize = "";
   private String data;
   private boolean opened = false;

   public LotteryTicket(int status, String data, String city) {
      if(data == null) {
         data = "";
      }

      try {
         // data is assigned before parsing, so it is never null even when parsing fails, which
         // update relies on when comparing.
         this.data = data;
         JSONObject json = new JSONObject(this.data);
         this.status = status;
         this.city = city;
         this.ticketId = json.optString("ticket_id");
         this.subTitle = json.optString("ticket_code");
         this.prize = json.optString("prize");
         this.opened = json.optBoolean("opened");
      } catch (JSONException e) {
         ;
      }

   }

   public LotteryTicket(int status, JSONObject json, String city) {
      this(status, json == null ? null : json.toString(), city);
   }

   public LotteryTicket(JSONObject json) {
      this(0, json, "");
   }

   public final boolean isInvalid() {
      return "invalid_id".equals(this.ticketId);
   }

   /**
    * Merges only when other has the same id. Status and the JSON-derived fields are copied
    * separately, city is never copied, and true means something changed and is worth persisting.
    */
   public final boolean update(LotteryTicket other) {
      boolean changed = false;
      if(this.equals(other)) {
         if(this.status != other.status) {
            this.status = other.status;
            changed = true;
         }

         if(!this.data.equals(other.data)) {
            this.data = other.data;
            this.subTitle = other.subTitle;
            this.prize = other.prize;
            this.opened = other.opened;
            changed = true;
         }
      }

      return changed;
   }

   public final boolean isNotOpened() {
      boolean notOpened;
      if(!this.opened) {
         notOpened = true;
      } else {
         notOpened = false;
      }

      return notOpened;
   }

   /**
    * A claimed ticket (non-zero status) whose voucher is not opened yet; TicketRefreshTask keeps
    * querying exactly these.
    */
   public final boolean isShared() {
      return !this.isSuccess() && this.isNotOpened();
   }

   public final boolean isSuccess() {
      boolean success;
      if(this.status == 0) {
         success = true;
      } else {
         success = false;
      }

      return success;
   }

   public final ContentValues toContentValues() {
      ContentValues values = new ContentValues();
      values.put("id", this.ticketId);
      values.put("data", this.data);
      values.put("status", Integer.valueOf(this.status));
      if(TextUtils.isEmpty(this.city)) {
         values.put("city", "");
      } else {
         values.put("city", this.city);
      }

      return values;
   }

   @Override
   public final boolean equals(Object other) {
      boolean same;
      // A null id never equals anything, which matches hashCode returning 0 for it.
      if(other instanceof LotteryTicket && this.ticketId != null && this.ticketId.equals(((LotteryTicket)other).ticketId)) {
         same = true;
      } else {
         same = false;
      }

      return same;
   }

   @Override
   public final int hashCode() {
      int hash = 0;
      if(this.ticketId != null) {
         hash = this.ticketId.hashCode();
      }

      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("id:").append(this.ticketId).append(", status:").append(this.status).append(", city:").append(this.city).append(", subTitle:").append(this.subTitle);
      return builder.toString();
   }
}
