package com.google.tagmanager.a.a;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;

public abstract class b {
	@Override
	public String toString() {
		// Every subclass prints through ConnectProcessor.protoToString instead of the default
		// class@hash form.
		return ConnectProcessor.protoToString(this);
	}
}
