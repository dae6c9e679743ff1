/*
 * Base type whose toString delegates to ConnectProcessor.protoToString, passing this message.
 */
package com.google.tagmanager.protobuf.nano;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

public abstract class MessageNano {
	@Override
	public String toString() {
		return ConnectProcessor.protoToString(this);
	}
}
