/*
 * Opens the city list screen for a result and logs the change-city click.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.lottery.activity.CityListActivity;

final class ChangeCityClickListener implements View.OnClickListener {
    private Activity activity;

    ChangeCityClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The result arrives in the host activity's onActivityResult under request code 10000, so
        // this code must match whatever that activity checks.
        activity.startActivityForResult(new Intent(activity, CityListActivity.class), 10000);
        ConnectProcessor.trackShareDialog("change_city_click");
    }
}
