package com.free.wifi.password.hotspots;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.compat.view.ViewAlphaHelper;
import com.free.wifi.password.hotspots.activities.BaseFragmentActivity;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.list.AccessPointAdapter;
import com.free.wifi.password.hotspots.lottery.InputEmptyWatcher;
import com.free.wifi.password.hotspots.network.ToastPoster;
import com.free.wifi.password.hotspots.network.WifiHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The nearby Wi-Fi list: the scanned networks with their states. A connected row offers share and
 * disconnect, any other row a connect dialog. Rows reload whenever the wifi states table changes.
 */
public class WifiScanListActivity2 extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<ArrayList<WifiRowInfo>>, ServiceConnection {

    private static final String TAG = "WifiScanListActivity2";
    // Security names by WifiHelper.getSecurityType code; 0 (open) uses the "Open" string.
    private static final String[] SECURITY_NAMES = { null, "WEP", "EAP", "PSK", "WPA", "WPA2", "WPA/WPA2" };
    Handler uiHandler = new Handler();
    WifiMasterConnectionService masterService;
    // True from a connect click until the connect ends or is refused; row taps wait meanwhile.
    boolean connecting;
    WifiHelper wifiHelper;
    AccessPointAdapter wifiAdapter;
    // Shows the network being connected; a tap on it hides it.
    PopupWindow popupWindow;
    private View backButton;
    private ScanRefreshImage refreshImage;
    private ListView listView;
    private TextView emptyView;
    private Dialog rowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scan_list);
        wifiHelper = new WifiHelper(this);
        backButton = findViewById(R.id.navigate_back);
        backButton.setOnClickListener(this);
        refreshImage = (ScanRefreshImage) findViewById(R.id.refresh_image);
        refreshImage.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.wifi_list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        wifiAdapter = new AccessPointAdapter();
        listView.setAdapter(wifiAdapter);
        listView.setOnItemClickListener(this);
        bindService(new Intent(this, WifiMasterConnectionService.class), this, Context.BIND_AUTO_CREATE);
        startRefresh();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        unbindService(this);
        masterService = null;
    }

    /**
     * Asks for a new scan; the icon spins until the reloaded rows arrive. Nothing is scanned while
     * Wi-Fi is off.
     */
    private void startRefresh() {
        if (wifiHelper.isWifiEnabled()) {
            refreshImage.setSelected(true);
            refreshImage.setEnabled(false);
            ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).startScan();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            ConnectProcessor.launchHiddenMain(this);
        } else if (view == refreshImage) {
            startRefresh();
        } else if (view.getId() == R.id.btn_cancel && rowDialog != null) {
            rowDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!connecting) {
            uiHandler.post(new RowActionRunnable(this, wifiAdapter.getItem(position)));
        }
    }

    @Override
    public Loader<ArrayList<WifiRowInfo>> onCreateLoader(int id, Bundle args) {
        return new AccessPointLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<WifiRowInfo>> loader, ArrayList<WifiRowInfo> rows) {
        wifiAdapter.setRows(rows);
        emptyView.setText(wifiHelper.isWifiEnabled() ? R.string.wifi_list_empty_none : R.string.wifi_list_empty_off);
        refreshImage.setSelected(false);
        refreshImage.setEnabled(true);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<WifiRowInfo>> loader) {
        wifiAdapter.setRows(null);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        masterService = ((ScanServiceBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        masterService = null;
    }

    /**
     * A connected row offers Share and Disconnect (the one flag tells the dismiss listener that a
     * choice was made); any other row opens the connect dialog.
     */
    final void executeRowActions(WifiRowInfo row) {
        if (row.status == 4) {
            AtomicBoolean flag = new AtomicBoolean(false);
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitleText(row.ssid);
            builder.setPositiveButton(R.string.share, new ShareClickListener(this, flag, row));
            builder.setNegativeButton(R.string.disconnect, new DisconnectClickListener(this, flag, row));
            builder.setNeutralButtonRes(R.string.cancel, null);
            builder.setOnDismissListener(new ShareDismissListener(flag));
            builder.build().show();
        } else {
            rowDialog = new Dialog(this, R.style.MasterCleanDarkDialog);
            rowDialog.setContentView(R.layout.dialog_connect_wifi);
            ((TextView) rowDialog.findViewById(R.id.dialog_ssid)).setText(row.ssid);
            ((TextView) rowDialog.findViewById(R.id.dialog_signal)).setText(
                    getString(R.string.wifi_signal_format, WifiManager.calculateSignalLevel(row.level, 5)));
            String security = row.security > 0 && row.security < SECURITY_NAMES.length
                    ? SECURITY_NAMES[row.security] : getString(R.string.wifi_state_open);
            ((TextView) rowDialog.findViewById(R.id.dialog_security)).setText(getString(R.string.wifi_security_format, security));
            rowDialog.findViewById(R.id.btn_connect).setOnClickListener(new ConnectClickListener(this, rowDialog, row));
            rowDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
            rowDialog.show();
        }
    }

    /**
     * With no connection up: a row with no usable password (not open, saved or shared) is refused
     * (false, the caller shows the message); any other row is connected.
     */
    final boolean acceptConnToNonSharedWifi(WifiRowInfo row) {
        if (row.status != 2) {
            connecting = false;
            return false;
        }
        continueConnect(row);
        return true;
    }

    /**
     * Leaves the current network for the chosen one, unless the chosen one has no usable password.
     */
    final void disconnectAndContinueConnect(WifiRowInfo row) {
        if (row.status != 2) {
            connecting = false;
            Toast.makeText(this, R.string.connect_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        wifiHelper.disconnect();
        continueConnect(row);
    }

    final void continueConnect(WifiRowInfo row) {
        connecting = true;
        wifiAdapter.setRowState(row.ssid, 3);
        wifiAdapter.notifyDataSetChanged();
        // A network the user picks by hand may be joined automatically again later.
        if (masterService != null) {
            masterService.startTracking();
        }
        TextView popupText = new TextView(this);
        popupText.setText(Html.fromHtml(getString(R.string.connecting_to_wifi, ConnectProcessor.boldHtml(row.ssid))));
        popupText.setTextColor(Color.WHITE);
        popupText.setBackgroundColor(0xCC000000);
        popupText.setGravity(Gravity.CENTER);
        popupText.setPadding(24, 24, 24, 24);
        popupText.setOnClickListener(new DismissDialogClickListener(this));
        popupWindow = new PopupWindow(popupText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
        new Thread(new RowConnectTask(this, row), TAG).start();
    }

    final void onConnectResult(WifiRowInfo row, int resultCode) {
        connecting = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (resultCode == 200 || resultCode == 204) {
            wifiAdapter.setRowState(row.ssid, 4);
            Toast.makeText(this, getString(R.string.connected_to_wifi, row.ssid), Toast.LENGTH_SHORT).show();
        } else {
            wifiAdapter.setRowState(row.ssid, row.status);
            if (resultCode == 401) {
                ToastPoster.showToast();
            } else {
                Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
            }
        }
        wifiAdapter.notifyDataSetChanged();
    }

    /**
     * After a manual disconnect the connection service must not reconnect on its own.
     */
    final void pauseScanService() {
        if (masterService != null) {
            masterService.pauseConnection();
            masterService.stopTracking();
        }
    }

    /**
     * The password is known: the share dialog shows it filled in for confirmation.
     */
    final void showShareDialog(WifiRowInfo row) {
        openShareDialog(row).setText(row.password);
    }

    final void showShareInputPasswordDialog(WifiRowInfo row) {
        openShareDialog(row);
    }

    private EditText openShareDialog(WifiRowInfo row) {
        Dialog dialog = new Dialog(this, R.style.WifipediaDialog);
        dialog.setContentView(R.layout.dialog_share_wifi);
        ((TextView) dialog.findViewById(R.id.text_share_body)).setText(getString(R.string.share_wifi_body, row.ssid));
        EditText passwordEdit = (EditText) dialog.findViewById(R.id.edit_input_password);
        // Confirm starts faded and disabled; InputEmptyWatcher turns it on once the field holds text.
        Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        ViewAlphaHelper.setAlpha(confirm, 0.4f);
        confirm.setEnabled(false);
        passwordEdit.addTextChangedListener(new InputEmptyWatcher(confirm));
        ShareConfirmClickListener listener = new ShareConfirmClickListener(this, dialog, passwordEdit, row);
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        dialog.show();
        return passwordEdit;
    }

    /**
     * Queues the password and starts the upload at once, since a shared row is the connected one.
     */
    final void shareWifi(WifiRowInfo row, String password) {
        WifiRecordManager.getInstance().addShare(row.ssid, row.bssid, password, 0);
        WifiRecordManager.getInstance().shareIfNeeded(this);
    }
}
