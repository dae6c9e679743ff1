/*
 * Backs the settings list with a fixed array of three rows, built once from the stored preferences
 * when the adapter is created. getView binds each row's title, summary and check state, then sets
 * the row's opacity through ViewAlphaHelper according to its enabled flag. The adapter itself
 * writes no preferences.
 */
package com.free.wifi.password.hotspots;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.compat.view.ViewAlphaHelper;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;

/**
 * The settings rows, read from the saved preferences. The item right after the icon item depends
 * on it (SettingsActivity.onItemClick), so it is enabled only while the icon item is checked.
 */
final class SettingsAdapter extends BaseAdapter {
    private SettingsActivity activity;
    private SettingItem[] items;

    SettingsAdapter(SettingsActivity activity) {
        this.activity = activity;
        // Read once, so the first row's check state and the second row's enabled flag start from
        // the same value. A missing preference counts as checked.
        boolean showIcon = ConnectProcessor.getBooleanSetting(activity, "wifi_show_icon_on_notification", true);
        items = new SettingItem[] {
                new SettingItem("wifi_show_icon_on_notification", R.string.setting_show_icon_title,
                        R.string.setting_show_icon_summary, showIcon, true),
                new SettingItem("wifi_start_app_when_wifi_on", R.string.setting_start_app_title,
                        R.string.setting_start_app_summary,
                        ConnectProcessor.getBooleanSetting(activity, "wifi_start_app_when_wifi_on", false), showIcon),
                new SettingItem("wifi_set_as_default_wifi_tool", R.string.setting_default_tool_title,
                        R.string.setting_default_tool_summary,
                        ConnectProcessor.getBooleanSetting(activity, "wifi_set_as_default_wifi_tool", false), true) };
    }

    /**
     * Typed form of getItem. Like getItem, an index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    final SettingItem getEntry(int position) {
        return items[position];
    }

    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        // The rows never change order, so the position serves as a stable id.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full below, including its alpha, so nothing from the item
        // it showed before carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.settings_item, parent, false);
        }
        SettingItem item = items[position];
        ((TextView) convertView.findViewById(R.id.setting_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.setting_summary)).setText(item.summary);
        ((CheckBox) convertView.findViewById(R.id.setting_check)).setChecked(item.checked);
        // Enabled rows must be set back to 1.0, because a recycled convertView may have been
        // dimmed to 0.4 for a disabled item.
        ViewAlphaHelper.setAlpha(convertView, item.enabled ? 1.0f : 0.4f);
        return convertView;
    }
}
