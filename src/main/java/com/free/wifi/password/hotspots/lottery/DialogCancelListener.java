/*
 * Closes a dialog from a button by cancelling it, so the dialog's cancel listener also fires and
 * logs its event.
 */
package com.free.wifi.password.hotspots.lottery;

import android.app.Dialog;
import android.view.View;

final class DialogCancelListener implements View.OnClickListener {
  private Dialog dialog;

  DialogCancelListener(final Dialog dialog) {
    this.dialog = dialog;
  }

  public final void onClick(final View v) {
    dialog.cancel();
  }
}
