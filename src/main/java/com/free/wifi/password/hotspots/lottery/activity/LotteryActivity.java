/*
 * Screen listing shareable Wi-Fi spots and spots that can be drawn for lottery tickets. It
 * registers with LotteryManager, ShareWifiManager and LotteryEventBus. Every listener callback
 * except refresh ends in scheduleRefresh, which debounces a message to a main-looper Handler that
 * rebuilds the list in refreshList. Ticket-count changes arrive through refresh and only update
 * the badge. Draw results open a lose or win dialog, whose runnables call back into this activity.
 * A city picked in CityListActivity comes back through onActivityResult and is written into the
 * open prize dialog's checkbox.
 */
package com.free.wifi.password.hotspots.lottery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.activities.BaseActivity;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.list.WifiRowAdapter;
import com.free.wifi.password.hotspots.lottery.DataChangeListener;
import com.free.wifi.password.hotspots.lottery.DataListener;
import com.free.wifi.password.hotspots.lottery.DialogHelper;
import com.free.wifi.password.hotspots.lottery.LotteryEventBus;
import com.free.wifi.password.hotspots.lottery.LotteryManager;
import com.free.wifi.password.hotspots.lottery.LotterySettings;
import com.free.wifi.password.hotspots.lottery.LotteryTicket;
import com.free.wifi.password.hotspots.lottery.Refreshable;
import com.free.wifi.password.hotspots.lottery.ShareListener;
import com.free.wifi.password.hotspots.lottery.ShareWifiItem;
import com.free.wifi.password.hotspots.lottery.ShareWifiManager;
import com.free.wifi.password.hotspots.network.Logger;
import com.free.wifi.password.hotspots.network.MainHandler;

import java.util.Iterator;
import java.util.List;

public class LotteryActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener,
        Refreshable, DataChangeListener, DataListener, ShareListener {
    /**
     * Message codes handled in handleMessage: 1 rebuilds the list, and 2 shows message.obj as a
     * short toast.
     */
    protected static final int MSG_REFRESH_LIST = 1;
    protected static final int MSG_SHOW_TOAST = 2;
    private WifiRowAdapter adapter;
    /**
     * The open prize dialog, or null. It is package-private so WinDialogRunnable and
     * LotteryCheckBoxRunnable can find its choose-city checkbox. WinDialogRunnable sets it back to
     * null.
     */
    Dialog dialog;
    private View emptyView;
    private Handler handler;
    private DialogHelper shareHelper;

    /**
     * tracked means the spot analytics were already sent. firstLoad stays true until refreshList
     * has run once. needsRetry, set by update, switches the empty-list text to the network-error
     * message.
     */
    private boolean tracked = false;
    private boolean firstLoad = true;
    private boolean needsRetry;
    private RelativeLayout badgeLayout;
    private TextView badgeText;
    private ListView ticketList;
    private LotteryManager lotteryManager;

    /**
     * Shows the ticket count from LotteryManager on the badge, capped as text: 3 tickets show "3",
     * 12 show "9+", and 0 or a null list hides the badge.
     */
    private void updateBadge() {
        int count = 0;
        List tickets = lotteryManager.getTickets();
        if (tickets != null) {
            count = tickets.size();
        }
        if (count > 0) {
            String badgeString = count > 9 ? "9+" : String.valueOf(count);
            badgeLayout.setVisibility(View.VISIBLE);
            badgeText.setText(badgeString);
        } else {
            badgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dropping any pending refresh before posting a new one 200 ms out collapses a burst into one
     * call. For example, onShareStart then onShareStatus 50 ms later produce a single refreshList
     * 200 ms after the second. The handler runs on the main looper, so the list is touched on the
     * UI thread.
     */
    final void scheduleRefresh() {
        if (handler.hasMessages(MSG_REFRESH_LIST)) {
            handler.removeMessages(MSG_REFRESH_LIST);
        }
        handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 200L);
    }

    private void refreshList() {
        List list = ShareWifiManager.getInstance().getWifiItems();
        int winCount = 0;
        int drawCount = 0;
        int available = 0;
        String data = "";
        // Spot analytics are sent at most once per activity instance and never from the first
        // call. That first call is the one onCreate makes before requesting refreshSharedWifi.
        if (!tracked) {
            boolean track = false;
            if (!firstLoad) {
                track = true;
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ShareWifiItem wifiItem = (ShareWifiItem) iterator.next();
                    // Buckets in order: canDraw first, then isNotDrawn, then all other items.
                    if (wifiItem.canDraw()) {
                        winCount++;
                    } else if (wifiItem.isNotDrawn()) {
                        drawCount++;
                    } else {
                        available++;
                    }
                }

                // For example, 2 drawable, 1 not drawn and 3 other items are sent as "2_1_3".
                data = String.format("%d_%d_%d", winCount, drawCount, available);
                Logger.verbose("LotteryActivity", String.format("doTrackRefreshList %s", data));
                LorviRenAnalytics.trackEvent("lottery", "spots", data);
            }
            if (track) {
                tracked = true;
            }
        }
        adapter.setItems(list);
        // A null or empty list hides the ListView and shows the empty view instead.
        boolean show = list != null && list.size() > 0;
        ticketList.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show) {
            int emptyMessageRes = needsRetry ? R.string.lottery_home_network_error : R.string.lottery_home_empty_wifi;
            ((TextView) findViewById(R.id.emptyText)).setText(emptyMessageRes);
        }
        if (firstLoad) {
            firstLoad = false;
        }
    }

    public void refresh() {
        updateBadge();
    }

    public void onDrawing(ShareWifiItem wifi) {
        Logger.debug("LotteryActivity",
                "[onDrawLotterStart] wifi : " + wifi.wifiInfo.ssid);
        scheduleRefresh();
    }

    public void onShareStatus(ShareWifiItem wifi, int status) {
        Logger.debug("LotteryActivity",
                "[onShareResult] wifi : " + wifi.wifiInfo.ssid + ", status : " + status);
        // Status 200 is the only one with no toast. Status 400 gets the already-exists text, and
        // any other status gets the failure text naming the SSID. The toast goes through the
        // handler so it shows on the main looper.
        if (status != 200) {
            Message message = handler.obtainMessage(MSG_SHOW_TOAST);
            message.obj = status == 400 ? this.getString(R.string.share_already_exist) : this.getString(R.string.share_fail, wifi.wifiInfo.ssid);
            handler.sendMessage(message);
        }
        scheduleRefresh();
    }

    public void onDrawResult(ShareWifiItem wifi, LotteryTicket ticket) {
        Logger.debug("LotteryActivity",
                "[onDrawLotteryResult] wifi : " + wifi.wifiInfo.ssid + ", ticket : " + ticket);
        // A null ticket opens no dialog, but the list is still refreshed.
        if (ticket != null) {
            if (ticket.isInvalid()) {
                shareHelper.showNotWinningDialog(this, wifi, new LoseDialogRunnable(this));
            } else {
                String chosenCity = LotterySettings.getLastChosenCity();
                // The dialog is kept in the field so a later city pick and WinDialogRunnable can
                // reach its checkbox.
                dialog = shareHelper.showSharePrizeDialog(this, chosenCity, new WinDialogRunnable(this, ticket));
            }
        }
        scheduleRefresh();
    }

    public void update() {
        // Marks the screen as needing a retry, so an empty list now shows the network-error text.
        needsRetry = true;
        scheduleRefresh();
    }

    public void onShareStart(ShareWifiItem wifi) {
        Logger.debug("LotteryActivity", "[onShareStart] wifi : " + wifi.wifiInfo.ssid);
        scheduleRefresh();
    }

    public boolean handleMessage(Message message) {
        switch (message.what) {

            case MSG_REFRESH_LIST:
                refreshList();
                break;
            case MSG_SHOW_TOAST:
                Toast.makeText(this, (String) (String) message.obj, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Returns true for every message, so the Handler treats all of them as consumed.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 10000 that carries a non-empty "city" extra is
        // used.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK
                && data != null) {
            String chosedCity = data.getStringExtra("city");
            if (!TextUtils.isEmpty(chosedCity)) {
                ConnectProcessor.trackShareDialog("change_city_success");
                // The city is saved even when no dialog is open, so the next prize dialog starts
                // with it.
                LotterySettings.setLastChosenCity(chosedCity);
                LotterySettings.clearFirstChooseCity();
                // The checkbox is updated only while the prize dialog is still showing. The update
                // is posted so it runs after this callback returns.
                if (this.dialog != null && this.dialog.isShowing()) {
                    MainHandler.getHandler().post(new LotteryCheckBoxRunnable(this, chosedCity));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.lottery_tickets_my_tickets:
                startActivity(new Intent(this.getApplicationContext(), MyTicketsActivity.class));
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_wifilist);
        // The handler has to exist before any event can call scheduleRefresh; listeners registered
        // below may fire first.
        handler = new Handler(getMainLooper(), this);
        lotteryManager = LotteryManager.getInstance();
        lotteryManager.addListener(this);
        ShareWifiManager.getInstance().addListener(this);
        LotteryEventBus.getInstance().addListener((DataListener) LotteryActivity.this);
        LotteryEventBus.getInstance().addListener((ShareListener) LotteryActivity.this);
        ticketList = (ListView) findViewById(R.id.ticketList);
        emptyView = findViewById(R.id.emptyView);
        badgeLayout = (RelativeLayout) findViewById(R.id.badgeLayout);
        badgeText = (TextView) findViewById(R.id.badgeText);
        ((TextView) findViewById(R.id.header_txt)).setText(R.string.lottery_title);
        findViewById(R.id.header_back).setOnClickListener(this);
        ImageView myTickets = (ImageView) findViewById(R.id.lottery_tickets_my_tickets);
        myTickets.setImageResource(R.drawable.selector_lottery_button);
        myTickets.setVisibility(View.VISIBLE);
        myTickets.setOnClickListener(this);
        myTickets.setSelected(false);
        // The manager is refreshed before updateBadge so the badge reads the current ticket list.
        lotteryManager.refresh();
        updateBadge();
        shareHelper = new DialogHelper();
        adapter = new WifiRowAdapter();
        adapter.setOnItemClickListener(this);
        ticketList.setAdapter(adapter);
        // Must come after the adapter is attached to the ListView, since refreshList hands items
        // to it. This first run also clears firstLoad.
        refreshList();
        ShareWifiManager.getInstance().refreshSharedWifi();
    }

    @Override
    protected void onDestroy() {
        // Undoes each of the four registrations made in onCreate, so the singletons stop calling
        // back into a destroyed activity.
        lotteryManager.removeListener(this);
        ShareWifiManager.getInstance().removeListener(this);
        LotteryEventBus.getInstance().removeListener((DataListener) LotteryActivity.this);
        LotteryEventBus.getInstance().removeListener((ShareListener) LotteryActivity.this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ShareWifiItem wifi = (ShareWifiItem) adapter.getItem(position);
        // Not-drawn spots open the share dialog and drawable spots open the draw dialog. Any other
        // spot ignores the tap.
        if (wifi.isNotDrawn()) {
            shareHelper.showShareWifiDialog(LotteryActivity.this, wifi);
        } else if (wifi.canDraw()) {
            shareHelper.showDrawLotteryDialog(LotteryActivity.this, wifi);
        }
    }
}
