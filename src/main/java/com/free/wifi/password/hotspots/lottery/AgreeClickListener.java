/*
 * Handles the confirm button of the share-for-prize dialog. It proceeds only when the city
 * checkbox is ticked; otherwise it shows a toast and leaves the dialog open.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.mobile.context.AppContext;

final class AgreeClickListener implements View.OnClickListener {
  private DialogHelper helper;
  private CheckBox agreeBox;
  private boolean isFirstChoose;
  private Dialog dialog;
  private Runnable callback;
  private Activity activity;

  AgreeClickListener(final DialogHelper helper, final CheckBox agreeBox, final boolean isFirstChoose, final Dialog dialog, final Runnable callback, final Activity activity) {
    this.helper = helper;
    this.agreeBox = agreeBox;
    this.isFirstChoose = isFirstChoose;
    this.dialog = dialog;
    this.callback = callback;
    this.activity = activity;
  }

  @Override
  public final void onClick(final View v) {
    if (agreeBox.isChecked()) {
      if (isFirstChoose) {
        // Clearing the flag makes later share-for-prize dialogs open with the box already ticked,
        // because showSharePrizeDialog reads it to set the initial state.
        LotterySettings.clearFirstChooseCity();
      }
      dialog.dismiss();
      // The callback runs after the dialog is dismissed and before the share chooser is launched.
      callback.run();
      DialogHelper.sendInviteIntent(activity, activity.getString(R.string.email_invite_body_shared));
      ConnectProcessor.trackShareDialog("share_lottery_click");
    } else {
      Toast.makeText(AppContext.getContext(), R.string.toast_share, Toast.LENGTH_SHORT).show();
    }
  }
}
