/*
 * Records "none" through trackDialogClick when the dialog closes without the shared flag having
 * been set, so that a close without sharing is still tracked.
 */
package com.free.wifi.password.hotspots;

import android.content.DialogInterface;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

import java.util.concurrent.atomic.AtomicBoolean;

final class ShareDismissListener implements DialogInterface.OnDismissListener {

  private AtomicBoolean sharedFlag;

  ShareDismissListener(AtomicBoolean ab) {
    this.sharedFlag = ab;
  }

  @Override public final void onDismiss(DialogInterface dialog) {
    if (!sharedFlag.get()) ConnectProcessor.trackDialogClick("none");
  }
}
