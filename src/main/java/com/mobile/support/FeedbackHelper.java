package com.mobile.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;

/**
 * Sends the user's feedback by e-mail, and wraps the JSON exchanged with the server: each body is
 * an object {"data": Base64 of the AES-encrypted JSON text}, in both directions.
 */
public class FeedbackHelper {

    /**
     * AES-128 key of the server payload, 16 characters.
     */
    private static final String PAYLOAD_KEY = "PAYLOAD_AES_KEY_";
    private static final String PAYLOAD_FIELD = "data";

    private final Activity activity;

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lets the user pick a mail app, with the support address and a subject naming the version
     * filled in, and the device and app details below the space left for the message.
     */
    public void showFeedback() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.init(activity);
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", activity.getString(R.string.feedback_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.feedback_subject, deviceInfo.getVersionName()));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + ", " + deviceInfo.getPackageName() + " "
                + deviceInfo.getVersionName() + " (" + deviceInfo.getVersionCode() + ")");
        activity.startActivity(Intent.createChooser(intent,
                activity.getString(R.string.feedback_chooser_title)));
    }

    /**
     * The request body for the server. When encryption fails the object is empty, which the
     * server rejects.
     */
    public static JSONObject encryptPayload(JSONObject plain) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put(PAYLOAD_FIELD, ConnectProcessor.encryptString(plain.toString(), PAYLOAD_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return envelope;
    }

    /**
     * The plain JSON text of a server reply, or null when it cannot be decrypted. A reply without
     * the data field throws JSONException.
     */
    public static String decryptPayload(JSONObject envelope) throws JSONException {
        return ConnectProcessor.decryptBase64String(envelope.getString(PAYLOAD_FIELD), PAYLOAD_KEY);
    }
}
