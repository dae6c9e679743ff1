/*
 * Sends a JSON request to a URL and returns the decrypted reply. postJson encrypts the object with
 * FeedbackHelper.encryptPayload and wraps it as a UTF-8 body. postEntity then runs the POST on the
 * instance's client, parses the reply as JSON and decrypts it with FeedbackHelper.decryptPayload.
 * Each network, parse or JSON failure is printed and becomes a null result rather than an
 * exception. Each instance builds one client with a 10 s connect and 5 s read limit, and shutdown2
 * closes its connection manager.
 */
package com.free.wifi.password.hotspots.network;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.mobile.support.FeedbackHelper;

public class HttpJsonClient {

    static {
        HttpJsonClient.class.getSimpleName();
    }

    //最大连接等待时间
    private static int connectTimeout = 10000;

    //最大读取等待时间
    private static int readTimeout = 5000;

    private HttpClient client;

    public HttpJsonClient() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

        this.client = new DefaultHttpClient(httpParameters);
    }

    /**
     * Returns null when the reply has no body, is not JSON, or the request fails; a null params
     * sends the POST with no body.
     */
    private String postEntity(String url, StringEntity params) {
        String result = null;

        HttpPost post = new HttpPost(url);
        post.addHeader("Content-Type", "application/x-www-form-urlencoded");
        post.addHeader("Content-Encoding", "UTF-8");

        try {
            if (params != null) {
                post.setEntity(params);
            }

            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    // The whole body is read as UTF-8 before parsing, so a reply that is not a
                    // JSON object lands in the JSONException branch and result stays null.
                    JSONObject responseJson = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
                    result = FeedbackHelper.decryptPayload(responseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * If building the entity throws, entity stays null and the request still goes out without a
     * body.
     */
    public final String postJson(String url, JSONObject params) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(FeedbackHelper.encryptPayload(params)
                    .toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return this.postEntity(url, entity);
    }

    /**
     * Closes the client's connections; a null client is skipped.
     */
    public final void shutdown2() {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }

}
