/*
 * Forwards a download request to receivers in this app. It keeps the JSON value as a string at
 * construction and, on execute, broadcasts it together with the message id.
 */
package com.galrodor.push.model;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import com.mobile.log.Logger;

/**
 * Asks for a download by broadcasting the JSON value.
 */
public final class DownloadCommand extends Command {
    private String value;

    public DownloadCommand(String action, JSONObject value) {
        super(action, value);

        Logger.debug("DownloadB", "Constructor value: " + value);
        // A null value throws here, so callers must pass a JSON object.
        this.value = value.toString();
    }

    @Override
    public final void execute(final Context context) {
        Intent intent = new Intent("com.dolphin.eshore.action.DownloadB");
        intent.setPackage(context.getPackageName());
        intent.putExtra("value", value);
        intent.putExtra("message_id", getMessageId());
        context.sendBroadcast(intent);
    }
}
