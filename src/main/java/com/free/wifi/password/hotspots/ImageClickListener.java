/*
 * Toggles the activity's menu popup from a clicked view: a showing popup is dismissed, a hidden
 * one is shown just below the view, and nothing happens when there is no popup.
 */
package com.free.wifi.password.hotspots;

import android.view.View;

final class ImageClickListener implements android.view.View.OnClickListener {
    private WifiMasterActivity activity;
    private int offsetX;
    private int offsetY;

    ImageClickListener(WifiMasterActivity activity, int offsetX, int offsetY) {
        this.activity = activity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final void onClick(View view) {
        if (activity.menuPopup != null) {
            if (activity.menuPopup.isShowing()) {
                activity.menuPopup.dismiss();
            } else {
                int ai[] = new int[2];
                view.getLocationOnScreen(ai);
                // The popup's right edge lines up with the view's right edge, shifted by the
                // offsets; e.g. view at x 300 and width 60, popup width 200, offsetX 0 gives x
                // 160.
                activity.menuPopup.showAtLocation(view, 0, (ai[0] - activity.menuPopup.getWidth()) + view.getWidth() + offsetX, ai[1] + view.getHeight() + offsetY);
            }
        }
    }

}
