/*
 * Server response that carries the spot list as raw JSON text, plus a trace id.
 */
package com.free.wifi.password.hotspots.response;

public final class StringResponse extends BaseResponse {
    public String spotsJson;
    public String traceId;
}
