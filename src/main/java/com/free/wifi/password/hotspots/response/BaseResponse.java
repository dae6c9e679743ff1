/*
 * Base for server responses, with a status code that defaults to -1.
 */
package com.free.wifi.password.hotspots.response;

public class BaseResponse {
    
    public int status = -1;
}
