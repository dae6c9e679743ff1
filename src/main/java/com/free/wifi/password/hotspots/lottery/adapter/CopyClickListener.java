/*
 * Copies a ticket's details to the clipboard and confirms with a toast. The text is the given
 * prefix, three spaces, then the ticket's trimmed subTitle with each newline turned into three
 * spaces. For example, prefix "CODE" and subTitle " A\nB " give "CODE   A   B". A null or empty
 * subTitle leaves just the prefix followed by three spaces.
 */
package com.free.wifi.password.hotspots.lottery.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.free.wifi.password.hotspots.R;
import com.mobile.context.AppContext;

final class CopyClickListener implements View.OnClickListener {
    private TicketViewHolder holder;
    private String prefix;

    CopyClickListener(TicketViewHolder holder, String prefix) {
        this.holder = holder;
        this.prefix = prefix;
    }

    public final void onClick(View view) {
        String result = "";
        // The ticket is read from the holder at click time, so it is whichever ticket the row is
        // bound to when tapped.
        if (!TextUtils.isEmpty(holder.ticket.subTitle)) {
            result = holder.ticket.subTitle.trim();
        }
        String formatText = String.format("%s   %s", prefix, result.replace("\n", "   "));
        // Below Honeycomb (API 11) only the older android.text ClipboardManager exists; newer
        // releases use the android.content one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(formatText);
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(formatText);
        }
        Toast.makeText(AppContext.getContext(), R.string.voucher_code_copied, Toast.LENGTH_SHORT).show();
    }
}
