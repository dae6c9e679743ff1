/*
 * Binds an array of city names to single-text rows for CityListActivity. Each row is inflated once
 * and tagged with a TextViewHolder, and recycled rows reuse it. CityListActivity.onItemClick reads
 * the tapped city back from that tag. A null array gives a count of zero.
 */
package com.free.wifi.password.hotspots.lottery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.view.TextViewHolder;
import com.free.wifi.password.hotspots.R;

public final class CityAdapter extends BaseAdapter {

    private String[] cities;
    private Context context;

    public CityAdapter(String[] cities, Context context) {
        this.cities = cities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array reports zero rows, so getItem and getView are never asked for a row.
        return cities != null ? cities.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return cities != null ? cities[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Returns no view when there are no cities; with a count of zero this branch is not
        // reached through the list.
        if (cities == null) {
            return view;
        }
        TextViewHolder holder;
        // A fresh row gets its holder stored as the tag. A recycled row already carries one, so
        // only its text is rebound.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lottery_city_item, parent,
                    false);
            holder = new TextViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TextViewHolder) convertView.getTag();
        }
        holder.textView.setText(cities[position]);
        return view;
    }
}
