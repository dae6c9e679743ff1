/*
 * Backs a Wi-Fi list with its own copy of ShareWifiItem rows, sorted by their natural order each
 * time the data set changes. Each row shows the SSID, an optional hint and a dot whose drawable
 * reflects the item's draw state. Clicks on the dot go through PositionClickListener to the
 * listener set here.
 */
package com.free.wifi.password.hotspots.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.lottery.ShareWifiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WifiRowAdapter extends BaseAdapter {
    /**
     * Owned copy: setItems clears and refills it, so sorting never reorders the caller's list.
     */
    private final List<ShareWifiItem> items = new ArrayList();
    /**
     * Package-private so PositionClickListener can read it at click time; while it is null, clicks
     * do nothing.
     */
    AdapterView.OnItemClickListener itemClickListener;
    
	public final void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public final void setItems(List<ShareWifiItem> items) {
        this.items.clear();

        // A null list leaves the adapter empty.
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an item's id changes when sorting moves it.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reused views keep their earlier visibility, image and listener, so each branch below
        // sets them again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_wifi, parent, false);
        }

        ShareWifiItem item = items.get(position);
        TextView titleView = (TextView)convertView.findViewById(R.id.title);
        TextView hint = (TextView)convertView.findViewById(R.id.hint);
        ImageView lightView = (ImageView)convertView.findViewById(R.id.light);
        String hintText = item.getHint();
        
        if (TextUtils.isEmpty(hintText)) {
        	hint.setVisibility(View.GONE);
        }
        else {
        	hint.setVisibility(View.VISIBLE);
        	hint.setText(hintText);
		}
        
        titleView.setText(item.wifiInfo.ssid);

        // Zero means no dot. A not-drawn item gets the normal dot and takes precedence over
        // can-draw; an item matching neither check hides the view.
        int lightResId = 0;
        if (item.isNotDrawn()) {
        	lightResId = R.drawable.dot_normal;
        }
        else if (item.canDraw()) {
        	lightResId = R.drawable.dot_highlight;
        }

        if (lightResId == 0) {
            lightView.setVisibility(View.GONE);
            lightView.setImageDrawable(null);
        }
        else {
            lightView.setVisibility(View.VISIBLE);
            lightView.setImageResource(lightResId);
        }
        
        // A new listener on each bind ties the click to the position this reused view now shows.
        lightView.setOnClickListener(new PositionClickListener(this, position));
        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Every call, including the one from setItems, reorders the list before views rebind, so
        // positions always refer to sorted order.
        Collections.sort(this.items);
        super.notifyDataSetChanged();
    }
}
