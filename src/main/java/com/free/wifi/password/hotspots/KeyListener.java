/*
 * Consumes the menu key's down press: a showing menu popup is dismissed and true is returned so
 * the key goes no further; any other key or action returns false and passes on.
 */
package com.free.wifi.password.hotspots;

import android.view.KeyEvent;
import android.view.View;

final class KeyListener implements android.view.View.OnKeyListener {
    private WifiMasterActivity activity;

    KeyListener(WifiMasterActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(View view, int i, KeyEvent keyevent) {
        boolean flag;
        // 82 is the menu key
        if (keyevent.getAction() == 0 && 82 == i) {
            if (activity.menuPopup.isShowing()) {
                activity.menuPopup.dismiss();
            }
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

}
