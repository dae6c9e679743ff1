/*
 * Server response whose payload is a parsed JSON object.
 */
package com.free.wifi.password.hotspots.response;

import org.json.JSONObject;

public final class JsonResponse extends BaseResponse {

    public JSONObject data;
}
