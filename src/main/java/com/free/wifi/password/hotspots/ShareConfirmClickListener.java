package com.free.wifi.password.hotspots;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Buttons of the share dialog of the nearby list: confirm queues the typed (or prefilled) password
 * for sharing, cancel just closes. Confirm with an empty field keeps the dialog open.
 */
final class ShareConfirmClickListener implements View.OnClickListener {
    private WifiScanListActivity2 activity;
    private Dialog dialog;
    private EditText passwordEdit;
    private WifiRowInfo rowInfo;

    ShareConfirmClickListener(WifiScanListActivity2 activity, Dialog dialog, EditText passwordEdit, WifiRowInfo info) {
        this.activity = activity;
        this.dialog = dialog;
        this.passwordEdit = passwordEdit;
        this.rowInfo = info;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                return;
            }
            activity.shareWifi(rowInfo, password);
        }
        dialog.dismiss();
    }
}
