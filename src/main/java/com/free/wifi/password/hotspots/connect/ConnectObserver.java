/*
 * Marker interface with no methods, stored on a connect request as its observer.
 */
package com.free.wifi.password.hotspots.connect;

public interface ConnectObserver {

}
