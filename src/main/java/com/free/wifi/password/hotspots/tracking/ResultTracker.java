/*
 * Reports connection outcomes to LorviRenAnalytics. The static trackPingResult sends a ping code
 * converted by ConnectProcessor.statusToString, and an instance built by ResultTrackerBuilder
 * holds one code and source and sends them in sendTrack.
 */
package com.free.wifi.password.hotspots.tracking;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.free.wifi.password.hotspots.network.Logger;

/**
 * 统计用户连接wifi的结果
 */
public class ResultTracker {

    private static final String tag = ResultTracker.class.getSimpleName();

    private int code;

    private final String source;

    private ResultTracker(int code, String source) {
        this.code = code;
        this.source = source;
    }

    ResultTracker(int code, String source, byte unused) {
        this(code, source);
    }

    /**
     * 采集连接 wifi 中 ping 过程的 ssid 和 结果信息
     */
    public static void trackPingResult(int code, String ssid) {

        String result = ConnectProcessor.statusToString(code);

        Logger.debug(tag, String.format("trackPingResult isSuccess: %s, ssid: %s",result, ssid));

        LorviRenAnalytics.trackEvent("result_ping", result, ssid);
    }

    public final void sendTrack() {

        // 200 becomes "success"; any other code, e.g. the builder's default 197, becomes
        // "fail_197".
        String result = code == 200 ? "success" : "fail_" + code;

        Logger.debug(tag, String.format("sendTrack source: %s, result: %s", source, result));

        // The same pair goes out twice, with source and result swapped between the last two
        // argument positions.
        LorviRenAnalytics.trackEvent("result_status", result, source);
        LorviRenAnalytics.trackEvent("result_source", source, result);
    }
}
