/*
 * Outcomes of a connection attempt that the state receiver places on its queue, each carrying a
 * numeric code: 200, 204 or 400.
 */
package com.free.wifi.password.hotspots.connect;

enum ConnectEvent {
    EVENT_CONNECTED_CURRENT(200),
    EVENT_CONNECTED_OTHER(204),
    EVENT_ERROR_AUTHENTICATING(400);

    final int code;

    ConnectEvent(int code) {
        this.code = code;
    }
}
