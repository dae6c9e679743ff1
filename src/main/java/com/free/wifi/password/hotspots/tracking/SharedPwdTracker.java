/*
 * Sends analytics events for the shared-password requests. Both status trackers map an internal
 * status to a code (0 to 200, 3 to 302, 4 to 303, 5 to 304, anything else to 197) and send
 * "success" or "fail_<code>". trackQueryWifiCost sends the cost rounded to a multiple of 250,
 * joined with the number of networks requested.
 */
package com.free.wifi.password.hotspots.tracking;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.free.wifi.password.hotspots.network.Logger;

/**
 * 用于统计和上报获取密码相关请求
 */
public class SharedPwdTracker {

    private static final String tag = SharedPwdTracker.class.getSimpleName();

    /**
     * 统计获取共享密码接口的结果
     */
    public static void trackGetSharedPwd(int status) {

        // Statuses 1 and 2 are not listed, so they report as fail_197 like any unknown value.
        switch (status) {
            case 0:
                status = 200;
                break;
            case 3:
                status = 302;
                break;
            case 4:
                status = 303;
                break;
            case 5:
                status = 304;
                break;
            default:
                status = 197;
                break;
        }

        String result = status == 200 ? "success" : "fail_" + status;
        LorviRenAnalytics.trackEvent("get_shared_pwd", "api", result);

        Logger.debug(tag, String.format("GetSharedPwd status: %s", result));
    }

    public static void trackQueryWifiCost(int requestWifis, long qCost) {
        Logger.debug(tag,  String.format("[trackQueryWifiCost] cost : %d, count : %d", qCost, requestWifis));
        // Cost is rounded to the nearest 250: qCost 620 gives 2.48, which rounds to 2, so with 3
        // networks the label is "500-3"; exactly halfway, 375, rounds up to 500.
        LorviRenAnalytics.trackEvent("get_shared_pwd", "request_cost", String.valueOf(Math.round(qCost*1.0f/250.0f)*250L)+"-"+requestWifis);
    }

    /**
     * 统计共享密码接口的结果
     */
    public static void trackSharedPwd(int status) {

        // Same mapping as trackGetSharedPwd, sent under the shared_pwd event instead.
        switch (status) {
            case 0:
                status = 200;
                break;
            case 3:
                status = 302;
                break;
            case 4:
                status = 303;
                break;
            case 5:
                status = 304;
                break;
            default:
                status = 197;
                break;
        }
        String result = status == 200 ? "success" : "fail_" + status;
        LorviRenAnalytics.trackEvent("shared_pwd", "api", result);

        Logger.debug(tag, String.format("SharedPwd status: %s", result));
    }
}
