/*
 * Builds one GET request for the messages newer than the given cursor, sends it with the connect
 * and read timeouts fixed when the single instance is created, and turns the answer into a
 * MessageResponse holding a status code and a message list. The endpoint comes from the
 * PushProvider singleton, and the DeviceInfo fields are appended as query parameters after
 * last_id. The cursor is only read from the argument and is never stored here.
 */
package com.galrodor.push;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galrodor.push.model.Message;
import com.galrodor.push.provider.PushProvider;
import com.mobile.support.DeviceInfo;
import com.mobile.support.HttpTrace;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fetches the messages newer than the cursor from the provider's endpoint (the provider's name):
 * GET &lt;endpoint&gt;?last_id=&lt;cursor&gt; plus the device fields, answered with
 * {"messages":[{"id":..,"type":..,"value":{..}}]}.
 */
public final class WebServiceClient {
    private static WebServiceClient instance;

    /**
     * Values are in milliseconds (10 s to connect, 5 s between reads); they are read once, when
     * the constructor builds httpParameters, so changing them afterwards does not affect the
     * existing instance.
     */
    private static int connectTimeout = 10000;
    private static int readTimeout = 5000;

    /**
     * Shared by every client that fetchMessages creates.
     */
    private HttpParams httpParameters;

    private WebServiceClient() {
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
    }

    /**
     * The context is not used; one instance serves the whole process.
     */
    public static synchronized WebServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new WebServiceClient();
        }
        return instance;
    }

    /**
     * @return the HTTP status with the messages of a 200 answer; status -1 when there is no
     *         endpoint or the request or its body fails
     */
    public MessageResponse fetchMessages(long lastMessageId) {
        String endpoint = PushProvider.getInstance().getName();
        // A null or "" endpoint returns before any request is built.
        if (TextUtils.isEmpty(endpoint)) {
            return new MessageResponse(-1, null);
        }
        Uri.Builder uri = Uri.parse(endpoint).buildUpon();
        // Example: with cursor 0 the URI gets "?last_id=0", and each device field follows it as
        // "&key=value".
        uri.appendQueryParameter("last_id", String.valueOf(lastMessageId));
        JSONObject device = DeviceInfo.toJson();
        Iterator<String> keys = device.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every device field is sent as a string, in the key order of the JSON object.
            uri.appendQueryParameter(key, device.optString(key));
        }

        HttpGet get = new HttpGet(uri.build().toString());
        // one client per fetch, so a failed request leaves no connection behind
        HttpClient client = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // An answer without an entity gives a null body, which is logged as it is.
            String body = response.getEntity() == null ? null
                    : EntityUtils.toString(response.getEntity(), "UTF-8");
            HttpTrace.logRequestResponse(get, statusCode, body);
            // Any status other than 200, such as 404, is returned with a null list even though its
            // body was read and logged.
            if (statusCode != HttpStatus.SC_OK) {
                return new MessageResponse(statusCode, null);
            }
            List<Message> messages = new ArrayList<Message>();
            // A 200 answer whose "messages" key is missing or is not an array gives an empty list,
            // not null.
            JSONArray array = new JSONObject(body).optJSONArray("messages");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws when an element is not an object, so one bad element
                    // turns the whole fetch into status -1.
                    messages.add(new Message(array.getJSONObject(i)));
                }
            }
            return new MessageResponse(statusCode, messages);
        } catch (IOException e) {
            return new MessageResponse(-1, null);
        } catch (JSONException e) {
            return new MessageResponse(-1, null);
        } finally {
            // Runs after every return and exception above, so the per-fetch client is always shut
            // down.
            client.getConnectionManager().shutdown();
        }
    }
}
