package com.free.wifi.password.hotspots.network;

import android.content.Context;

public class Pinger {

    static final String tag=Pinger.class.getSimpleName();

    /**
     * The task count and queue size are taken from this array's length. The addresses are a
     * setting: system property wifi.ping.urls, comma-separated.
     */
    final static String[] urls= System.getProperty("wifi.ping.urls", "http://ping.example/api/v2/wifi/ping,http://203.0.113.61/api/1/wifi/generate_204,http://203.0.113.64/api/1/wifi/generate_204,http://74.125.239.161/generate_204").split(",");

    /**
     * 开启多线程，分别请求 urls 中的网址
     */
    public static int ping(final Context context, final String source) {

        Logger.debug(tag,  "start ping");
        // Each call builds a new thread pool, which pingAll shuts down at the end.
        return new PingRunner((byte) 0).pingAll(context, source);

    }
}
