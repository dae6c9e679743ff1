/*
 * Builds and shows the lottery dialogs: entering or reusing a Wi-Fi password to share, the share
 * tip, the draw prompt, the share-for-prize city check and the not-winning choices. Most dialogs
 * are made by createDialog from a layout, have their buttons wired to small listener classes, and
 * get a cancel listener that logs an analytics event. Sharing and drawing are handed to the
 * LotteryEventBus singleton, and the share and draw methods return early when it reports a task
 * already running. sendInviteIntent is shared by the listeners that open the system share chooser.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.compat.view.ViewAlphaHelper;
import com.free.wifi.password.hotspots.DialogBuilder;
import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.Logger;

public final class DialogHelper {
  /**
   * The event is logged before the busy checks, so the click is counted even when nothing is
   * shown. A saved password skips the dialog and starts sharing at once; otherwise the user must
   * type one.
   */
  public static void showShareWifiDialog(final Activity activity, final ShareWifiItem shareWifi) {
    final String password = ConnectProcessor.queryPasswordByBssid(activity, shareWifi.wifiInfo.bssid);
    final boolean hasSavePassword = !TextUtils.isEmpty(password);
    LorviRenAnalytics.trackEvent("share_wifi", "click_from_lottery", hasSavePassword ? "saved_password" : "input_password");
    // Both busy checks return before the password is written into the item, so a busy bus leaves
    // shareWifi unchanged.
    if (LotteryEventBus.getInstance().hasSharingTask()) {
      Logger.debug("DialogHelper", "[showShareWifiDialog] there has been a sharing task");
      return;
    }
    if (LotteryEventBus.getInstance().hasTask()) {
      Logger.debug("DialogHelper", "[showShareWifiDialog] there has been a task");
      return;
    }
    if (hasSavePassword) {
      Logger.debug("DialogHelper", "[share] share wifi : " + shareWifi.wifiInfo.ssid + ", with saved password");
      // The password goes into wifiInfo, the same field PasswordConfirmListener fills before its
      // own startShare call.
      shareWifi.wifiInfo.password = password;
      LotteryEventBus.getInstance().startShare(shareWifi);
      return;
    }
    final Resources res = activity.getResources();
    final Dialog dialog = createDialog(activity, R.layout.dialog_share_wifi);
    final TextView textShareBody = (TextView)dialog.findViewById(R.id.text_share_body);
    textShareBody.setText(res.getString(R.string.share_wifi_body, shareWifi.wifiInfo.ssid));
    final EditText editPassword = (EditText)dialog.findViewById(R.id.edit_input_password);
    final Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);
    final Button btnConfirm = (Button)dialog.findViewById(R.id.btn_confirm);
    // Shows the typed password as plain text instead of masking it.
    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    btnConfirm.setText(R.string.confirm_share);
    btnConfirm.setTextColor(res.getColor(R.color.share_dialog_enable_button_text_color));
    // Confirm starts disabled at 0.4 alpha; InputEmptyWatcher enables it at full alpha once the
    // field has text and disables it again when the field is emptied.
    ViewAlphaHelper.setAlpha(btnConfirm, 0.4f);
    btnConfirm.setEnabled(false);
    btnCancel.setText(R.string.cancel);
    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    editPassword.addTextChangedListener(new InputEmptyWatcher(btnConfirm));
    btnConfirm.setOnClickListener(new PasswordConfirmListener(dialog, editPassword, shareWifi));
    btnCancel.setOnClickListener(new DialogCancelListener(dialog));
    // A cancel from the back key, or from the cancel button, which calls cancel, is logged under
    // password_dialog.
    trackOnCancel(dialog, "password_dialog", "back_click");
    dialog.show();
  }

  /**
   * Uses DialogBuilder instead of createDialog. Whenever this dialog is dismissed,
   * FinishOnDismissListener finishes the host activity.
   */
  public static void showShareTipDialog(final Activity activity, final String nickname) {
    final Resources res = activity.getResources();
    DialogBuilder builder = new DialogBuilder(activity);
    builder.setSize((int)res.getDimension(R.dimen.lottery_dialog_width),
            (int)res.getDimension(R.dimen.lottery_dialog_height));
    builder.setTitle(R.string.share_tip_title);
    builder.setMessageText(res.getString(R.string.share_tip_body, nickname));
    builder.setNeutralButton(R.string.go, res.getColor(R.color.share_dialog_enable_button_text_color), new TipGoClickListener(activity));
    builder.setPositiveButton(R.string.cancel_share_tip_dialog, new TipCancelClickListener());
    builder.setOnDismissListener(new FinishOnDismissListener(activity));
    Dialog dialog = builder.build();
    // Set on the built Dialog. A cancelled dialog is also dismissed, so the host activity still
    // finishes after this event is logged.
    dialog.setOnCancelListener(new CancelTrackListener());
    dialog.show();
    LorviRenAnalytics.trackEvent("lottery", "share_tip_dialog", "show");
  }

  public static void showDrawLotteryDialog(final Activity activity, final ShareWifiItem shareWifi) {
    // Only the drawing check applies here, so a draw prompt can still appear while a share task
    // runs.
    if (LotteryEventBus.getInstance().hasDrawingTask()) {
      Logger.debug("DialogHelper", "[showDrawLotteryDialog] there has been a drawing lottery task");
      return;
    }
    final Dialog dialog = createDialog(activity, R.layout.dialog_draw_lottery);
    dialog.findViewById(R.id.btn_parti_lottery).setOnClickListener(new DrawLotteryClickListener(dialog, shareWifi));
    trackOnCancel(dialog, "lottery_dialog", "back_click");
    dialog.show();
  }

  /**
   * Returns the shown dialog so the caller keeps a handle on it.
   */
  public final Dialog showSharePrizeDialog(final Activity activity, final String cityText, final Runnable callback) {
    final Dialog dialog = createDialog(activity, R.layout.dialog_share_for_prize);
    final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.lottery_cb_choose_city);
    // Below API 17 the checkbox's left padding is replaced with a dimension resource; the other
    // three sides keep their current values.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      checkBox.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_share_check_box_for_4x), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
    }
    final boolean isFirstChooseCity = LotterySettings.isFirstChooseCity();
    checkBox.setText(cityText);
    // First-time users see the box unticked and must tick it before AgreeClickListener proceeds;
    // later users see it already ticked.
    if (isFirstChooseCity) {
      checkBox.setChecked(false);
    } else {
      checkBox.setChecked(true);
    }
    dialog.findViewById(R.id.btn_share_for_prize).setOnClickListener(new AgreeClickListener(this, checkBox, isFirstChooseCity, dialog, callback, activity));
    dialog.findViewById(R.id.btn_change_city).setOnClickListener(new ChangeCityClickListener(activity));
    trackOnCancel(dialog, "share_prize_dialog", "back_click");
    dialog.show();
    return dialog;
  }

  public final void showNotWinningDialog(final Activity activity, final ShareWifiItem shareWifiItem, final Runnable commonClickListener) {
    final Dialog dialog = createDialog(activity, R.layout.dialog_not_winning);
    dialog.findViewById(R.id.btn_invest_friends).setOnClickListener(new InviteClickListener(this, dialog, shareWifiItem, commonClickListener, activity));
    dialog.findViewById(R.id.btn_share_for_prize).setOnClickListener(new ShareClickListener(dialog, commonClickListener));
    trackOnCancel(dialog, "not_winning_dialog", "back_click");
    dialog.show();
  }

  /**
   * Each dialog passed here logs its cancel under the lottery category, using the given name and
   * action.
   */
  private static void trackOnCancel(final Dialog dialog, final String eventName, final String eventAction) {
    dialog.setOnCancelListener(new TrackCancelListener(eventName, eventAction));
  }

  /**
   * Wraps a plain-text ACTION_SEND in a chooser with no title, so the user picks the target app.
   */
  static void sendInviteIntent(final Activity activity, final String text) {
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, text);
    intent.setType("text/plain");
    try {
      activity.startActivity(Intent.createChooser(intent, null));
    } catch (Exception e) {
      // nothing can handle the share intent
    }
  }

  /**
   * All dialogs built here share the WifipediaDialog style. Views can only be looked up after
   * setContentView has run.
   */
  private static Dialog createDialog(final Activity activity, final int layoutId) {
    final Dialog dialog = new Dialog(activity, R.style.WifipediaDialog);
    dialog.setContentView(layoutId);
    return dialog;
  }
}
