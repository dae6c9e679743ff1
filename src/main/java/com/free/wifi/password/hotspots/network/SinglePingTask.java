/*
 * Probes one URL and reports to a queue shared with other probes: 0 for an HTTP 204 reply, 2 for
 * any other reply, and nothing when the request fails. Redirects are not followed, so a redirect
 * answer counts as 2.
 */
package com.free.wifi.password.hotspots.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;

final class SinglePingTask implements Runnable {

    private final BlockingQueue results;

    private final String url;

    public SinglePingTask(String url, BlockingQueue results) {
        this.url = url;
        this.results = results;
    }

    @Override
    public final void run() {

        HttpURLConnection httpUrlConnection = null;

        int code = 1;

        try {
            URL e = new URL(this.url);
            httpUrlConnection = (HttpURLConnection) e.openConnection();
            httpUrlConnection.setInstanceFollowRedirects(false);
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setReadTimeout(5000);
            httpUrlConnection.setUseCaches(false);
            // Opening the stream sends the request; HttpURLConnection throws here for a 4xx or 5xx
            // reply, which ends as code 1.
            httpUrlConnection.getInputStream();

            int responseCode =httpUrlConnection.getResponseCode();
            if (responseCode == 204) {
                code = 0;
            } else {
                code = 2;
            }
        } catch (IOException e) {
            code = 1;
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        Logger.debug(Pinger.tag,  String.format("single ping resp code:%d url:%s ", code, this.url));

        // Failures are left out, so they cannot be the value the waiting poll receives.
        if(code!=1) {
            this.results.add(code);
        }
    }
}
