/*
 * Caches the child views of one ticket row so TicketAdapter can rebind a recycled row without
 * looking them up again. The ticket field is set by TicketAdapter on each bind. CopyClickListener
 * reads it when the copy button is tapped.
 */
package com.free.wifi.password.hotspots.lottery.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.lottery.LotteryTicket;

public final class TicketViewHolder {
    public RelativeLayout winLayout;
    public RelativeLayout loseLayout;
    public TextView claimText;
    public TextView codeText;
    public TextView detailText;
    public ImageView copyButton;
    /**
     * The ticket currently bound to this row; null until TicketAdapter first binds it.
     */
    public LotteryTicket ticket;

    public TicketViewHolder(View view) {
        winLayout = (RelativeLayout) view.findViewById(R.id.lottery_rl_win);
        loseLayout = (RelativeLayout) view.findViewById(R.id.lottery_rl_lose);
        claimText = (TextView) view.findViewById(R.id.lottery_txt_claim);
        view.findViewById(R.id.header_logo);
        codeText = (TextView) view.findViewById(R.id.lottery_txt_code);
        detailText = (TextView) view.findViewById(R.id.lottery_txt_detail);
        copyButton = (ImageView) view.findViewById(R.id.lottery_btn_copy);
    }
}
