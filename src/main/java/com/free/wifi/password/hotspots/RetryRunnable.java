/*
 * Posted by DialogNegativeListener; when run it presses the connect button of the activity's main
 * view, and does nothing when there is no main view.
 */
package com.free.wifi.password.hotspots;

final class RetryRunnable implements Runnable {
    private DialogNegativeListener parent;

    RetryRunnable(DialogNegativeListener parent) {
        this.parent = parent;
    }

    public final void run() {
        if(parent.activity.mainView != null) {
            parent.activity.mainView.connectButton.performClick();
        }
    }

}
