/*
 * Holds its own list of the caller's row objects. setRows replaces that list and notifies the
 * view. setRowState edits the shared row objects in place and leaves notifying to the caller. Each
 * row view is inflated once and then reused. Its state line is chosen by status first (4, then 3),
 * then by how the password is known.
 */
package com.free.wifi.password.hotspots.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.WifiRowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the nearby networks: lock icon, SSID and a line telling whether the network is
 * connected (with its internet check), connecting, or how its password is known.
 */
public final class AccessPointAdapter extends BaseAdapter {
    private final List<WifiRowInfo> rows = new ArrayList<WifiRowInfo>();

    /**
     * Replaces the contents; a null argument leaves the adapter empty.
     */
    public final void setRows(List<WifiRowInfo> rows) {
        this.rows.clear();
        if (rows != null) {
            this.rows.addAll(rows);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the status of every row with this SSID (several access points may share one name).
     */
    public final void setRowState(String ssid, int state) {
        for (WifiRowInfo row : rows) {
            // A null row ssid never matches, and a null argument matches no row. Nothing is
            // notified here.
            if (row.ssid != null && row.ssid.equals(ssid)) {
                row.status = state;
            }
        }
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final WifiRowInfo getItem(int position) {
        // Throws for a position outside 0 to getCount() - 1.
        return rows.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so ids do not follow a row across setRows.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scan_wifi, parent, false);
        }
        WifiRowInfo row = rows.get(position);
        ((ImageView) convertView.findViewById(R.id.wifi_signal)).setImageResource(
                row.security != 0 ? R.drawable.ic_wifi_locked : R.drawable.ic_wifi_open);
        ((TextView) convertView.findViewById(R.id.wifi_ssid)).setText(row.ssid);
        ((TextView) convertView.findViewById(R.id.wifi_state)).setText(getStateText(row));
        return convertView;
    }

    private static int getStateText(WifiRowInfo row) {
        if (row.status == 4) {
            // For a connected row, auth state 1 or 2 replaces the plain connected text.
            if (row.authState == 1) {
                return R.string.wifi_state_needs_login;
            }
            if (row.authState == 2) {
                return R.string.wifi_state_limited;
            }
            return R.string.wifi_state_connected;
        }
        if (row.status == 3) {
            return R.string.wifi_state_connecting;
        }
        switch (row.type) {
            case 1:
                return R.string.wifi_state_open;
            case 2:
                return R.string.wifi_state_saved;
            case 3:
            case 4:
                return R.string.wifi_state_shared;
            default:
                // Type 0, or any type not listed, falls back on status. For example, a typed
                // password with status 2 shows as shared, while status -1 or 0 shows as locked.
                return row.status == 2 ? R.string.wifi_state_shared : R.string.wifi_state_locked;
        }
    }
}
