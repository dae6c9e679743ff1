/*
 * Runs the lottery features on the launched app through real views, dialogs and activities,
 * against the server that ServerStandIn.start returns: lottery info and the share prompt, the spot
 * list, sharing, drawing, claiming prizes and the my tickets screen. The test object registers
 * itself on LotteryEventBus as share and draw listener; the shares and draws counts its callbacks
 * keep are what many steps wait on. freshProcess resets the lottery singletons, caches and tables
 * before each test through reflection. Helpers start the app, open the lottery list until it shows
 * three spots, rejoin networks so queued work goes up, and find rows, dots and dialogs by title.
 * await and settle poll conditions while moving the main looper clock forward.
 */
package com.free.wifi.password.hotspots.lottery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.free.wifi.password.hotspots.AppStart;
import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.WifiMasterActivity;
import com.free.wifi.password.hotspots.WifiRecordManager;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.lottery.activity.CityListActivity;
import com.free.wifi.password.hotspots.lottery.activity.LotteryActivity;
import com.free.wifi.password.hotspots.lottery.activity.MyTicketsActivity;
import com.free.wifi.password.hotspots.lottery.activity.ShareTipActivity;
import com.free.wifi.password.hotspots.lottery.store.LotteryTicketCache;
import com.free.wifi.password.hotspots.lottery.store.LotteryTicketDbHelper;
import com.free.wifi.password.hotspots.lottery.store.ShareWifiStateCache;
import com.free.wifi.password.hotspots.lottery.store.ShareWifiStateDbHelper;
import com.free.wifi.password.hotspots.network.WifiRowLoader;
import com.free.wifi.password.hotspots.provider.WifiMasterDbHelper;
import com.free.wifi.password.hotspots.provider.WifiMasterProvider;
import com.free.wifi.password.hotspots.stubs.ServerStandIn;
import com.free.wifi.password.hotspots.worker.query.QueryWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The lottery jobs from the start, on the stand-ins, through the real views; the rules within. */
@RunWith(RobolectricTestRunner.class)
public class LotteryJobsTest implements ShareListener, DataListener {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test object per test, so ServerStandIn.start is called once per test and
     * request counts start from zero.
     */
    private final ServerStandIn server = ServerStandIn.start();
    /**
     * Null until start or a test launches the app; start and openLottery use null to decide
     * whether to launch.
     */
    private WifiMasterActivity main;
    private LotteryActivity lottery;
    /**
     * The list of the lottery screen that openLottery last opened; row, dot and item search only
     * its children.
     */
    private ListView spots;
    /**
     * The controller of the activity open last built, which openLottery closes before a retry and
     * the last test closes itself.
     */
    private ActivityController<? extends Activity> shown;
    private int shares; // share and draw outcomes, as the lottery's worker tells its listeners
    private int draws;

    /** A new process: AppStart.freshProcess keeps final singletons and the last test's db helper. */
    @Before
    public void freshProcess() {
        // The database helper instance is dropped first, then the provider is registered again
        // under the app's authority.
        ReflectionHelpers.setStaticField(WifiMasterDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(WifiMasterProvider.class, "com.free.wifi.password.hotspots");
        // Rows left in the share-state and ticket tables by an earlier test are deleted.
        ShareWifiStateDbHelper.getInstance().getWritableDatabase().delete("table_share_wifi_state", null, null);
        LotteryTicketDbHelper.getInstance().getWritableDatabase().delete("table_lottery_ticket_state", null, null);
        // In-memory maps are cleared by field name, since the singletons outlive the test.
        clear(ShareWifiStateCache.getInstance(), "states");
        clear(LotteryTicketCache.getInstance(), "tickets");
        clear(WifiRecordManager.getInstance(), "shares");
        clear(ShareWifiManager.getInstance(), "listeners");
        clear(LotteryManager.getInstance(), "refreshables");
        setField(ShareWifiManager.getInstance(), "wifiItems", new ArrayList<>());
        // Both query timestamps go back to zero and both activity ids to empty.
        setField(QueryWifiManager.getInstance(), "lastQueryTime", 0L);
        LotteryManager.getInstance().tickets.clear();
        setField(LotteryManager.getInstance(), "ticketObtained", false);
        setField(LotterySettings.getInstance(), "activityId", "");
        setField(LotterySettings.getInstance(), "lastAvailableActivityId", "");
        LotterySettings.getInstance().lastQueryTime = 0;
        LotteryEventBus bus = LotteryEventBus.getInstance();
        // The bus keeps listeners from earlier tests; after clearing, this test object is added as
        // both listener kinds, the casts choosing the addListener overload.
        bus.drawListeners.clear();
        bus.shareListeners.clear();
        bus.addListener((ShareListener) this);
        bus.addListener((DataListener) this);
    }

    public void onShareStart(ShareWifiItem item) {
    }

    public void onShareStatus(ShareWifiItem item, int status) {
        // Counts each status callback, whatever the status.
        shares++;
    }

    public void onDrawing(ShareWifiItem item) {
    }

    public void onDrawResult(ShareWifiItem item, LotteryTicket ticket) {
        // Counts each draw result, win or lose.
        draws++;
    }

    @Test
    public void lotteryInfoDecidesTheButtonAndThePromptOnConnect() throws Exception {
        main = AppStart.launch();
        await(() -> LotterySettings.getInstance().hasActivity());
        // Exactly one lottery info request on launch; the reconnect in start brings a second.
        assertEquals(1, server.received("activity/get.json"));
        start(); // and again on the connectivity of the first connect
        await(() -> server.received("activity/get.json") == 2);
        main.findViewById(R.id.lottery_button).performClick();
        open(LotteryActivity.class);

        // While it runs, a connect to a secured spot not shared yet brings the share prompt.
        ShareTipActivity tip = prompted();
        // The prompt names the secured spot just joined.
        assertEquals(app.getString(R.string.share_tip_body, "Home"), text(latest(), R.id.message));
        // Turning the screen off closes the prompt.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(tip::isFinishing);
        ShareTipActivity again = prompted();
        // The neutral button opens the lottery screen and closes the prompt.
        latest().findViewById(R.id.neutral_button).performClick();
        open(LotteryActivity.class);
        await(again::isFinishing);

        // With no lottery on the server, the refetch after a reconnect clears the activity and the
        // button opens My Tickets instead.
        server.setLottery(null);
        reconnect();
        await(() -> !LotterySettings.getInstance().hasActivity());
        main.findViewById(R.id.lottery_button).performClick();
        open(MyTicketsActivity.class);
    }

    @Test
    public void spotListShowsDotsBadgeAndEmptyText() throws Exception {
        start();
        for (int i = 0; i < 10; i++) {
            // Ten tickets are recorded, so the badge shows the capped text 9+.
            LotteryTicketCache.getInstance().recordLottery(new LotteryTicket(new JSONObject().put("ticket_id", "t" + i)));
        }
        openLottery();
        for (String ssid : new String[] {"Home", "Cafe", "Office"}) {
            // Every spot starts with the normal dot and the share hint.
            assertTrue(shows(dot(ssid), R.drawable.dot_normal));
        }
        assertEquals(app.getString(R.string.lottery_hint_share), text(row("Home"), R.id.hint));
        assertEquals("9+", text(lottery, R.id.badgeText));
        assertTrue(lottery.findViewById(R.id.badgeLayout).isShown());

        // With Wi-Fi off, a reopened lottery screen shows its empty view with the network error
        // text.
        main.findViewById(R.id.wifi_switch).performClick();
        await(() -> !wifi().isWifiEnabled());
        main.findViewById(R.id.lottery_button).performClick();
        LotteryActivity empty = open(LotteryActivity.class);
        await(() -> empty.findViewById(R.id.emptyView).isShown());
        assertEquals(app.getString(R.string.lottery_home_network_error), text(empty, R.id.emptyText));
    }

    @Test
    public void shareEarnsADrawOnceTheUploadAnswersATraceId() throws Exception {
        openLottery();
        // A first share with a different password ends in the already-exists toast.
        share("Office", "wrong-one");
        await(() -> toast(R.string.share_already_exist));

        share("Office", "secret99");
        // No draw without a trace id: until the upload answers one, a draw is refused unasked.
        DialogHelper.showDrawLotteryDialog(lottery, item("Office"));
        Dialog draw = latest();
        // The draw callback still fires, but no new dialog shows and no draw request reaches the
        // server.
        draw.findViewById(R.id.btn_parti_lottery).performClick();
        await(() -> draws == 1);
        assertSame(draw, latest());
        assertEquals(0, server.received("activity/lotterydraw.json"));
        // The queued share goes up on reconnect; Office then gets the highlighted dot and the draw
        // hint.
        reconnect();
        await(() -> shows(dot("Office"), R.drawable.dot_highlight));
        assertEquals(app.getString(R.string.lottery_hint_draw), text(row("Office"), R.id.hint));

        // Cafe's password came from the server at the start: shared without asking; no draw for it.
        dot("Cafe").performClick();
        // Tapping Cafe's dot opens no dialog; the test waits for a third share status instead.
        assertSame(draw, latest());
        await(() -> shares == 3);
        reconnect();
        // Once uploaded, Cafe's dot is hidden.
        await(() -> dot("Cafe").getVisibility() == View.GONE);

        // Its password reported wrong, the server drops it: a new one shared for Cafe earns a draw.
        String cafe = item("Cafe").wifiInfo.bssid;
        // Reports the first password the server holds for Cafe as wrong.
        WifiRecordManager.getInstance().addErrorReport("Cafe", cafe, server.passwordsOf(cafe).get(0));
        reconnect();
        await(() -> server.passwordsOf(cafe).isEmpty());
        // A new password for Cafe is queued and, after the next reconnect, makes its item
        // drawable.
        WifiRecordManager.getInstance().addShare("Cafe", cafe, "latte123", 0);
        reconnect();
        await(() -> item("Cafe").canDraw());
    }

    @Test
    public void drawWinsATicketOrLosesOncePerSpot() throws Exception {
        openLottery();
        earn("Office");
        // Two taps open two draw dialogs for the same spot.
        dot("Office").performClick();
        Dialog first = latest();
        dot("Office").performClick();
        Dialog second = latest();
        server.setNextDraw(true);
        first.findViewById(R.id.btn_parti_lottery).performClick();
        await(() -> draws == 1);
        Dialog prize = latest();
        // A winning draw shows the prize dialog with its city box, the badge becomes 1 and the dot
        // hides.
        assertNotNull(prize.findViewById(R.id.lottery_cb_choose_city));
        await(() -> "1".equals(text(lottery, R.id.badgeText)));
        await(() -> dot("Office").getVisibility() == View.GONE);
        // A spot already drawn can't be drawn again (the second dialog of a double tap).
        second.findViewById(R.id.btn_parti_lottery).performClick();
        // The second dialog's draw reaches the server, making 2 requests, and fires a result, but
        // opens no dialog over the prize.
        await(() -> draws == 2);
        assertSame(prize, latest());
        assertEquals(2, server.received("activity/lotterydraw.json"));
        prize.cancel();

        // A losing draw shows a dialog whose invite button starts the email invite.
        earnAndDraw("Home", false).findViewById(R.id.btn_invest_friends).performClick();
        assertEquals(app.getString(R.string.email_invite_body), invite());
        // Only the winning draw stored a ticket.
        assertEquals(1, LotteryTicketCache.getInstance().getTickets().size());
    }

    @Test
    public void claimPrizeWithTheDefaultOrAPickedCity() throws Exception {
        openLottery();
        Dialog prize = earnAndDraw("Office", true);
        CheckBox city = (CheckBox) prize.findViewById(R.id.lottery_cb_choose_city);
        assertEquals("Beijing", city.getText().toString());
        // An unchecked city box claims nothing.
        assertFalse(city.isChecked());
        // Cleared so the null check below sees only what this click started.
        shadowOf(app).clearNextStartedActivities();
        prize.findViewById(R.id.btn_share_for_prize).performClick();
        assertTrue(toast(R.string.toast_share));
        assertTrue(prize.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        prize.findViewById(R.id.btn_change_city).performClick();
        // Change city starts the city list for a result; the test builds it, picks the third row
        // and hands the result back itself.
        Intent request = shadowOf(lottery).getNextStartedActivityForResult().intent;
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, request).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.cityList);
        await(() -> list.getChildCount() > 2);
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(lottery).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // Lets the delivered result update the box before it is read.
        settle(() -> true);
        assertTrue(city.isChecked());
        assertEquals("Guangzhou", city.getText().toString());
        prize.findViewById(R.id.btn_share_for_prize).performClick();
        // A claim with a city shares the other invite text and reports the ticket.
        assertEquals(app.getString(R.string.email_invite_body_shared), invite());
        await(() -> server.received("activity/ticket_report.json") == 1 && tickets(true).size() == 1);
        assertEquals("Guangzhou", tickets(true).get(0).city);

        // The next prize has the remembered city, checked; a claim whose answer is lost: a toast.
        Dialog next = earnAndDraw("Home", true);
        CheckBox remembered = (CheckBox) next.findViewById(R.id.lottery_cb_choose_city);
        assertTrue(remembered.isChecked());
        assertEquals("Guangzhou", remembered.getText().toString());
        next.cancel();
        ListView rows = myTickets(2);
        // From here the server answers with unreadable replies.
        server.setGarbledReplies(true);
        (rows.getChildAt(0).findViewById(R.id.lottery_rl_win).isShown() ? rows.getChildAt(0) : rows.getChildAt(1))
                .findViewById(R.id.lottery_txt_claim).performClick();
        latest().findViewById(R.id.btn_share_for_prize).performClick();
        await(() -> toast(R.string.lottery_get_prize_error));
        // The failed claim leaves one ticket unclaimed.
        assertEquals(1, tickets(false).size());
    }

    @Test
    public void myTicketsClaimFromARowRefreshTheVoucherAndCopyIt() throws Exception {
        openLottery();
        earnAndDraw("Office", true).cancel();
        ListView rows = myTickets(1);
        rows.getChildAt(0).findViewById(R.id.lottery_txt_claim).performClick();
        // The first prize was closed with its box unchecked, so it is ticked here before claiming.
        latest().findViewById(R.id.lottery_cb_choose_city).performClick();
        latest().findViewById(R.id.btn_share_for_prize).performClick();
        // the claim issues the voucher; the refresh of the ticket brings it
        await(() -> text(rows.getChildAt(0), R.id.lottery_txt_detail).contains("City: Beijing"));
        String voucher = text(rows.getChildAt(0), R.id.lottery_txt_code);
        // The voucher is 8 upper-case hex digits after the label.
        assertTrue(voucher, voucher.matches("Voucher: [0-9A-F]{8}"));
        ImageView copy = (ImageView) rows.getChildAt(0).findViewById(R.id.lottery_btn_copy);
        assertTrue(copy.getDrawable() instanceof BitmapDrawable); // its word, not a bare shape
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins voucher, lottery and city with three spaces each.
        assertEquals(voucher + "   Lottery 1   City: Beijing", clipboard.getText().toString());
        assertTrue(toast(R.string.voucher_code_copied));
        // closed, the screen is no longer refreshed with the tickets
        Activity screen = shown.get();
        shown.close();
        // Closing the screen takes it out of the manager's refreshables map.
        assertFalse(((Map<?, ?>) getField(LotteryManager.getInstance(), "refreshables")).containsKey(screen));
    }

    /** The start, till lottery, scan and Cafe's password are in and the phone is on (or joins Home). */
    private void start() throws Exception {
        main = main == null ? AppStart.launch() : main;
        // Cafe's password being known means the server's password query for its BSSID has come
        // back.
        await(() -> LotterySettings.getInstance().hasActivity() && scanned()
                && ConnectProcessor.queryPasswordByBssid(app, "00:11:22:33:44:03") != null);
        // A network id of -1 means no connection, so configured network 0 is joined.
        if (wifi().getConnectionInfo().getNetworkId() == -1) {
            join(0);
        }
    }

    private void openLottery() throws Exception {
        if (main == null) {
            start();
        }
        // read while the app rewrites the scan table, the list comes short: the user reopens it
        String loadedEmpty = app.getString(R.string.lottery_home_network_error);
        // Up to three tries: each closes the last screen, waits for the scan table, opens the list
        // and settles till it has 3 rows or shows the empty text.
        for (int i = 0; i < 3 && (spots == null || spots.getChildCount() != 3); i++) {
            if (spots != null) {
                shown.close();
            }
            await(this::scanned);
            main.findViewById(R.id.lottery_button).performClick();
            lottery = open(LotteryActivity.class);
            spots = (ListView) lottery.findViewById(R.id.ticketList);
            settle(() -> spots.getChildCount() == 3 || loadedEmpty.equals(text(lottery, R.id.emptyText)));
        }
        assertEquals(3, spots.getChildCount());
    }

    /** Joins Home till the share prompt shows (it reads the scan table too). */
    private ShareTipActivity prompted() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Cleared each try so the peek sees only a start caused by this join; settle returns
            // false on timeout, which lets the loop try again.
            shadowOf(app).clearNextStartedActivities();
            await(this::scanned);
            join(0);
            if (settle(() -> shadowOf(app).peekNextStartedActivity() != null)) {
                return open(ShareTipActivity.class);
            }
        }
        throw new AssertionError("no share prompt");
    }

    private void share(String ssid, String password) throws Exception {
        dot(ssid).performClick();
        ((TextView) latest().findViewById(R.id.edit_input_password)).setText(password);
        // Taken before the confirm click so the wait needs a new status callback.
        int before = shares;
        latest().findViewById(R.id.btn_confirm).performClick();
        await(() -> shares > before);
    }

    /** Shares the spot's password; the queued share goes up on the next connect. */
    private void earn(String ssid) throws Exception {
        // Office gets secret99, any other spot homepass1.
        share(ssid, "Office".equals(ssid) ? "secret99" : "homepass1");
        reconnect();
        await(() -> item(ssid).canDraw());
    }

    private Dialog earnAndDraw(String ssid, boolean win) throws Exception {
        earn(ssid);
        dot(ssid).performClick();
        Dialog draw = latest();
        server.setNextDraw(win);
        draw.findViewById(R.id.btn_parti_lottery).performClick();
        // Waits till a dialog newer than the draw dialog is latest: the prize or the losing
        // dialog.
        await(() -> latest() != draw);
        return latest();
    }

    private ListView myTickets(int count) throws Exception {
        lottery.findViewById(R.id.lottery_tickets_my_tickets).performClick();
        ListView rows = (ListView) open(MyTicketsActivity.class).findViewById(R.id.my_ticketList);
        // Waits for exactly count rows.
        await(() -> rows.getChildCount() == count);
        return rows;
    }

    private void reconnect() throws Exception {
        join(wifi().getConnectionInfo().getNetworkId());
    }

    /** Wi-Fi drops and the phone joins this configured network (again, as after an outage). */
    private void join(int networkId) throws Exception {
        // Disconnecting first makes the enable a fresh join even when the id is the current one.
        wifi().disconnect();
        wifi().enableNetwork(networkId, true);
        await(() -> wifi().getConnectionInfo().getNetworkId() == networkId);
    }

    private boolean scanned() {
        return WifiRowLoader.getAllWifiRows(app).size() == 4;
    }

    private ShareWifiItem item(String ssid) {
        // Maps the row view back to the adapter's item for that position.
        return (ShareWifiItem) spots.getItemAtPosition(spots.getPositionForView(row(ssid)));
    }

    private View row(String ssid) {
        // Only laid-out children are searched; a missing title fails the test.
        for (int i = 0; i < spots.getChildCount(); i++) {
            if (ssid.equals(text(spots.getChildAt(i), R.id.title))) {
                return spots.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + ssid);
    }

    private ImageView dot(String ssid) {
        return (ImageView) row(ssid).findViewById(R.id.light);
    }

    private boolean shows(ImageView image, int drawable) {
        // Drawables are compared by constant state, and the image must be shown.
        return image.isShown() && image.getDrawable().getConstantState().equals(app.getDrawable(drawable).getConstantState());
    }

    private static List<LotteryTicket> tickets(boolean claimed) {
        List<LotteryTicket> tickets = new ArrayList<>(LotteryTicketCache.getInstance().getTickets());
        // Copies the cache's tickets and removes those whose isSuccess equals claimed.
        tickets.removeIf(ticket -> ticket.isSuccess() == claimed);
        return tickets;
    }

    private String invite() {
        // Consumes the next started activity, a chooser, and reads the text of the intent inside
        // it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private boolean toast(int text) {
        return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(Object parent, int id) {
        // The parent may be an activity, a dialog or a view; each is searched for the id.
        return text(parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id));
    }

    private static void clear(Object owner, String map) {
        ((Map<?, ?>) getField(owner, map)).clear();
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent = null;
        // Drains every started intent and keeps the last one for type; the rest are dropped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            intent = next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? next : intent;
        }
        assertNotNull(type.getSimpleName() + " not started", intent);
        // The controller is kept in shown so callers can close the activity later.
        shown = Robolectric.buildActivity(type, intent).setup();
        settle(() -> true);
        return type.cast(shown.get());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test when the condition never holds.
        assertTrue(settle(condition));
    }

    /** AppStart.waitFor, the phone's clock going on meanwhile (delayed messages come due). */
    private static boolean settle(BooleanSupplier condition) throws InterruptedException {
        // Each poll moves the main looper clock on by 50 ms before checking, so delayed messages
        // come due.
        return AppStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
