/*
 * Sends a URL to receivers in this app as app-page parameters and then finishes; an empty URL just
 * finishes.
 */
package com.galrodor.push.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mobile.log.Logger;

import org.json.JSONObject;

/**
 * Broadcasts a URL to be opened as an app page; "estore://" URLs go without their scheme.
 */
final class OpenUrlCommand extends Command {

    private String url;

    OpenUrlCommand(String action, JSONObject value) {
        super(action, value);

        url = value.optString("url");
    }

    @Override
    public final void execute(final Context context) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("estore://")) {
                final String apppage = url.substring("estore://".length(), url.length());
                Intent intent = new Intent("com.dolphin.eshore.action.apppage");
                intent.setPackage(context.getPackageName());
                intent.putExtra("apppage_params", apppage);
                Logger.info("Command#OpenUrl", "msg id :" + getMessageId());
                intent.putExtra("message_id", getMessageId());
                context.sendBroadcast(intent);
            } else {
                // Any other URL is passed whole under a separate action, so receivers can tell the
                // two forms apart by action alone.
                Intent intent = new Intent("com.dolphin.eshore.action.apppage.url");
                intent.setPackage(context.getPackageName());
                intent.putExtra("apppage_params", url);
                Logger.info("Command#OpenUrl", "msg id :" + getMessageId());
                intent.putExtra("message_id", getMessageId());
                context.sendBroadcast(intent);
            }
        }
        finish();
    }

}
