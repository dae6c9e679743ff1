/*
 * Shows the user's lottery tickets for MyTicketsActivity. It holds its own copy of the list,
 * filled by the constructor and by setTickets. Winning tickets show a claim text that forwards the
 * row position to the item-click listener. All other tickets show a voucher code, a detail text
 * and, unless shared, a copy button. The first setTickets call also sends one analytics event
 * summarising the tickets.
 */
package com.free.wifi.password.hotspots.lottery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.lottery.LotteryTicket;
import com.free.wifi.password.hotspots.network.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TicketAdapter extends BaseAdapter {
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Set after the first setTickets call has sent the ticket-count event, so later calls on this
     * adapter send none.
     */
    private boolean tracked = false;
    /**
     * Final and created here, so the adapter never exposes the caller's list and the null guards
     * below never trigger.
     */
    private final List tickets = new ArrayList();

    /**
     * Copies the list and sends no analytics; only setTickets reports counts.
     */
    public TicketAdapter(List list, Context context) {
        tickets.addAll(list);
        this.context = context;
    }

    public void setItemClickListener(
            AdapterView.OnItemClickListener itemclicklistener) {
        itemClickListener = itemclicklistener;
    }

    /**
     * Replaces the adapter's copy with the given list and redraws. The caller's list is only
     * iterated, never kept.
     */
    public void setTickets(List list) {
        int winCount;
        int shareCount;
        if (tickets != null && !tickets.isEmpty()) {
            tickets.clear();
        }
        tickets.addAll(list);
        if (!tracked) {
            winCount = 0;
            shareCount = 0;
            int loseCount = 0;
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                LotteryTicket ticket = (LotteryTicket) i.next();
                // Buckets in order: isSuccess, then isShared, then all others. The event is
                // formatted as success_shared_other, so 1 winning, 2 shared and 3 other tickets
                // give "1_2_3".
                if (ticket.isSuccess()) {
                    winCount++;
                } else if (ticket.isShared()) {
                    loseCount++;
                } else {
                    shareCount++;
                }
            }

            String s = String.format("%d_%d_%d", winCount, loseCount, shareCount);
            Logger.verbose("MyTicketAdapter", String.format("doTrackRefreshList %s", s));
            LorviRenAnalytics.trackEvent("lottery", "tickets", s);
            tracked = true;
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return tickets == null ? 0 : tickets.size();
    }

    public Object getItem(int i) {
        return tickets == null ? null : (LotteryTicket) tickets.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        View view_1 = null;
        if (tickets == null) {
            view_1 = null;
        } else {
            TicketViewHolder TicketViewHolder;
            if (view == null) {
                view_1 = LayoutInflater.from(context).inflate(R.layout.lottery_my_ticket_item, viewgroup, false);
                TicketViewHolder = new TicketViewHolder(view_1);
                view_1.setTag(TicketViewHolder);
            } else {
                view_1 = view;
                TicketViewHolder = (TicketViewHolder) view.getTag();
            }
            LotteryTicket ticket = (LotteryTicket) tickets.get(position);
            Context context1 = context;
            AdapterView.OnItemClickListener onitemclicklistener = itemClickListener;
            // Stored on the holder because CopyClickListener reads the ticket from it when tapped.
            TicketViewHolder.ticket = ticket;
            if (ticket.isSuccess()) {
                TicketViewHolder.winLayout.setVisibility(View.VISIBLE);
                TicketViewHolder.loseLayout.setVisibility(View.GONE);
                // A new listener on each bind keeps a recycled row's claim text pointing at its
                // current position.
                TicketViewHolder.claimText.setOnClickListener(new PositionClickListener( onitemclicklistener, position));
            } else {
                TicketViewHolder.winLayout.setVisibility(View.GONE);
                TicketViewHolder.loseLayout.setVisibility(View.VISIBLE);
                // This formatted code is both shown and used as the copy prefix.
                String code = context1.getString(R.string.lottery_prize_voucher_format, ticket.prize);
                TicketViewHolder.codeText.setText(code);
                TicketViewHolder.detailText.setText(ticket.subTitle);
                // Shared tickets hide the copy button and drop its listener, so a recycled row
                // cannot copy another ticket's code. INVISIBLE keeps the button's space in the
                // layout.
                if (ticket.isShared()) {
                    TicketViewHolder.copyButton.setVisibility(View.INVISIBLE);
                    TicketViewHolder.copyButton.setOnClickListener(null);
                } else {
                    TicketViewHolder.copyButton.setVisibility(View.VISIBLE);
                    TicketViewHolder.copyButton.setOnClickListener(new CopyClickListener(TicketViewHolder, code));
                }
            }
        }
        return view_1;
    }
}
