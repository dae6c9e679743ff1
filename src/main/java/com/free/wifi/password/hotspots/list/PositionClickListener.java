/*
 * Forwards a click on one row's view to the adapter's item click listener, passing null for the
 * parent and the view, plus the bound position and its id.
 */
package com.free.wifi.password.hotspots.list;

import android.view.View;

final class PositionClickListener implements View.OnClickListener {
	private WifiRowAdapter adapter;
	private int position;

	PositionClickListener(WifiRowAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.itemClickListener != null) {
			adapter.itemClickListener.onItemClick(null, null, position, adapter.getItemId(position));
		}
	}
}
