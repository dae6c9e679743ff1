/*
 * Delayed step of DialogDismissClickListener that calls continueConnect on the activity with the
 * listener's row.
 */
package com.free.wifi.password.hotspots;

final class DialogDismissRunnable implements Runnable {

  private DialogDismissClickListener clickListener;

  DialogDismissRunnable(DialogDismissClickListener listener) {
    this.clickListener = listener;
  }

  @Override public final void run() {
    clickListener.activity.continueConnect(clickListener.rowInfo);
  }
}
