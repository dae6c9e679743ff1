package com.galrodor.push.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A push message: its id (increasing on the server), the command action as type and the
 * command's JSON value.
 */
public class Message implements Parcelable {
    public static final Parcelable.Creator CREATOR = new MessageCreator();

    private int id;
    private String type;
    private JSONObject value;

    /**
     * Reads a message of the server's list: {"id":101,"type":"Notification","value":{...}}.
     */
    public Message(JSONObject json) {
        id = json.optInt("id");
        type = json.optString("type");
        value = json.optJSONObject("value");
    }

    Message(Parcel source) {
        id = source.readInt();
        type = source.readString();
        String text = source.readString();
        if (text != null) {
            try {
                value = new JSONObject(text);
            } catch (JSONException e) {
                value = null;
            }
        }
    }

    /**
     * @return the highest id of the list, 0 for an empty list
     */
    public static long getMaxId(List<Message> messages) {
        long maxId = 0;
        for (Message message : messages) {
            if (message.id > maxId) {
                maxId = message.id;
            }
        }
        return maxId;
    }

    public final int getId() {
        return id;
    }

    public final String getType() {
        return type;
    }

    /**
     * Runs the message's command; the caller's thread must allow network access, since a
     * notification downloads its icon.
     */
    public final void show(Context context) {
        Command command = Command.create(type, value);
        command.setMessageId(id);
        command.execute(context);
    }

    /**
     * @return the message in the server's form
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
            json.put("value", value);
        } catch (JSONException e) {
            // the keys are fixed and not null, so put does not throw
        }
        return json;
    }

    /** {@inheritDoc} */
    @Override
    public final int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(value == null ? null : value.toString());
    }

    @Override
    public String toString() {
        return "Message[id=" + id + ", type=" + type + ", value=" + value + "]";
    }
}
