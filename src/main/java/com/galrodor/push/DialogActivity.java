package com.galrodor.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galrodor.push.model.Command;
import com.mobile.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a command with an activity context: the dialog of a popup, or the click or delete action
 * of a notification. It has no layout of its own and closes when the command has finished.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra("command_action");
        String value = intent.getStringExtra("command_value");
        if (action == null) {
            finish();
            return;
        }
        Command command;
        try {
            command = Command.create(action, value == null ? null : new JSONObject(value));
        } catch (JSONException e) {
            Logger.info("DialogActivity", e.toString());
            finish();
            return;
        }
        command.setMessageId(intent.getIntExtra("message_id", command.getMessageId()));
        command.setCallback(new FinishActivityCallback(this));
        command.execute(this);
        // Only a dialog stays open until it is dismissed; some other commands never finish.
        if (!"Dialog".equalsIgnoreCase(action)) {
            finish();
        }
    }
}
