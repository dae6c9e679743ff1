/*
 * Lists the user's lottery tickets and lets a ticket with status 0 be claimed. Tickets come from
 * LotteryManager, which calls refresh on this Refreshable whenever its data changes; the listener
 * is added in onCreate and removed in onDestroy. Claiming opens the prize dialog. A city picked in
 * CityListActivity is written into that dialog's checkbox. MyTicketsWinRunnable then starts a
 * LotteryTask whose outcome comes back through onResult.
 */
package com.free.wifi.password.hotspots.lottery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.activities.BaseActivity;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.lottery.DialogHelper;
import com.free.wifi.password.hotspots.lottery.LotteryManager;
import com.free.wifi.password.hotspots.lottery.LotterySettings;
import com.free.wifi.password.hotspots.lottery.LotteryTicket;
import com.free.wifi.password.hotspots.lottery.Refreshable;
import com.free.wifi.password.hotspots.lottery.ResultCallback;
import com.free.wifi.password.hotspots.lottery.adapter.TicketAdapter;
import com.free.wifi.password.hotspots.network.MainHandler;

import java.util.ArrayList;
import java.util.List;

public class MyTicketsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Refreshable, ResultCallback {
    private TicketAdapter adapter;
    private View backButton;
    private TextView countText;
    /**
     * The open prize dialog. It is package-private so MyTicketsCheckBoxRunnable and
     * MyTicketsWinRunnable can find its choose-city checkbox.
     */
    Dialog dialog;
    private TextView emptyView;
    private LotteryManager lotteryManager;
    private DialogHelper shareHelper;
    private ListView ticketList;
    private TextView titleText;
    /**
     * The activity's own view of the tickets, indexed by onItemClick. TicketAdapter keeps a
     * separate copy, so both must be filled from the same source in the same order for positions
     * to match.
     */
    private List tickets = new ArrayList();

    public MyTicketsActivity() {
    }

    /**
     * Refills the ticket list from LotteryManager and shows the count text only when at least one
     * ticket exists. It then passes the list to the adapter, which copies it and redraws.
     */
    public final void refresh() {
        if (tickets != null) {
            tickets.clear();
        }
        tickets.addAll(lotteryManager.getTickets());
        if (tickets != null && tickets.size() > 0) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        adapter.setTickets(tickets);
    }

    /**
     * Called with the LotteryTask outcome. On success the rows are redrawn from the adapter's
     * current tickets; on failure a prize-error toast is shown.
     */
    public final void onResult(boolean success) {
        if (success) {
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this.getApplicationContext(), this.getApplication().getResources().
                    getString(R.string.lottery_get_prize_error), Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful result for request code 10000 with a non-empty "city" extra.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK && data != null) {
            String chosedCity = data.getStringExtra("city");
            if (!TextUtils.isEmpty(chosedCity)) {
                ConnectProcessor.trackShareDialog("change_city_success");
                LotterySettings.setLastChosenCity(chosedCity);
                LotterySettings.clearFirstChooseCity();
                // The checkbox is updated only while the prize dialog is open. The change is
                // posted to the main handler instead of being done inline.
                if (MyTicketsActivity.this.dialog != null && MyTicketsActivity.this.dialog.isShowing()) {
                    MainHandler.getHandler().post(new MyTicketsCheckBoxRunnable(this, chosedCity));
                }
            }

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_my_tickets_list);
        lotteryManager = LotteryManager.getInstance();
        shareHelper = new DialogHelper();
        // The manager is refreshed before its tickets are read, so the first screen shows current
        // data.
        lotteryManager.refresh();
        tickets = lotteryManager.getTickets();
        ticketList = (ListView) findViewById(R.id.my_ticketList);
        backButton = findViewById(R.id.header_back);
        titleText = (TextView) findViewById(R.id.header_txt);
        titleText.setText(R.string.lottery_my_tickets);
        emptyView = (TextView) findViewById(R.id.lottery_no_ticket);
        // With an empty list the ListView swaps in the no-ticket text on its own.
        ticketList.setEmptyView(emptyView);
        countText = (TextView) findViewById(R.id.lottery_tickets_count);
        if (tickets != null && tickets.size() > 0) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        // The adapter copies this list into its own.
        adapter = new TicketAdapter(tickets, getApplicationContext());
        adapter.setItemClickListener(this);
        ticketList.setAdapter(adapter);
        backButton.setOnClickListener(this);
        ticketList.setOnItemClickListener(this);
        lotteryManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        lotteryManager.removeListener(this);
        super.onDestroy();
    }

    /**
     * Reached both by row taps and by a row's claim text through PositionClickListener, which
     * passes a null AdapterView and view. That is why only the position is used.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LotteryTicket ticket = (LotteryTicket) tickets.get(position);
        // Only a ticket with status 0 opens the prize dialog; a null ticket or any other status
        // does nothing.
        if (ticket != null && ticket.status == 0) {
            String chosenCity = LotterySettings.getLastChosenCity();
            dialog = this.shareHelper.showSharePrizeDialog(MyTicketsActivity.this, chosenCity, new MyTicketsWinRunnable(this, ticket));
        }
    }
}
