package com.galrodor.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrodor.push.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the received messages (by id, in the server's JSON form) and the ids of the messages
 * already shown, across restarts.
 */
public final class MessagesStore {
    private static MessagesStore instance;

    /** received messages: key is the message id, value the message JSON */
    private SharedPreferences messages;
    /** shown message ids: key is the message id */
    private SharedPreferences shownIds;

    private MessagesStore(Context context) {
        messages = context.getSharedPreferences("push_messages", Context.MODE_PRIVATE);
        shownIds = context.getSharedPreferences("push_shown_ids", Context.MODE_PRIVATE);
    }

    public static synchronized MessagesStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessagesStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the messages and returns those that were not stored before.
     */
    public synchronized List<Message> addMessages(List<Message> msgs) {
        List<Message> newMessages = new ArrayList<Message>();
        SharedPreferences.Editor editor = messages.edit();
        for (Message msg : msgs) {
            String key = String.valueOf(msg.getId());
            if (!messages.contains(key)) {
                editor.putString(key, msg.toJson().toString());
                newMessages.add(msg);
            }
        }
        editor.commit();
        return newMessages;
    }

    public synchronized boolean isOldMessageId(int id) {
        return shownIds.contains(String.valueOf(id));
    }

    public synchronized void markMessageId(int id) {
        shownIds.edit().putBoolean(String.valueOf(id), true).commit();
    }
}
