/*
 * Pings every configured URL in parallel and returns whichever code arrives first. pingAll submits
 * one SinglePingTask per URL to this instance's pool, appending the connection query string to
 * every URL except the one literal address, then waits up to 5 s on the shared queue. Tasks
 * enqueue only 0 or 2, so a timeout leaves the default 1. The pool is shut down at the end, so
 * each instance serves one pingAll call.
 */
package com.free.wifi.password.hotspots.network;

import android.content.Context;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class PingRunner {

    private final ExecutorService executor;

    private final BlockingQueue results;

    {
        executor = Executors.newFixedThreadPool(Pinger.urls.length);
        // Capacity equals the task count and each task adds at most once, so add never finds the
        // queue full.
        results = new ArrayBlockingQueue(Pinger.urls.length);
    }

    private PingRunner() {
    }

    PingRunner(byte unused) {
        this();
    }

    public final int pingAll(final Context context, final String ssid) {
        Integer resultCode = 1;

        try {
            for (String url : Pinger.urls) {
                if ("http://74.125.239.161/generate_204".equals(url)) {
                    executor.execute(new SinglePingTask(url, results));
                } else {
                    executor.execute(new SinglePingTask(url + ConnectProcessor.buildQueryString(context, ssid), results));
                }
            }

            // First arrival wins: if a redirecting address answers after 1 s and a 204 arrives
            // after 3 s, the result is 2.
            final Integer poll = (Integer) results.poll(5000L, TimeUnit.MILLISECONDS);
            if (null != poll) {
                resultCode = poll;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            executor.shutdown();
        }

        Logger.debug(Pinger.tag, String.format("final ping resp code:%d", resultCode));

        return resultCode;
    }
}
