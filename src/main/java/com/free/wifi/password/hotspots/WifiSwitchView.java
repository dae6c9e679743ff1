package com.free.wifi.password.hotspots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The main screen's Wi-Fi on/off image. It never flips itself on a click: the activity reads
 * isOn() to decide what to ask for, and the real state comes back through setOn() once the Wi-Fi
 * state broadcast arrives. "On" is drawn through the selected state of its drawable.
 */
public class WifiSwitchView extends ImageView {

    public WifiSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isOn() {
        return isSelected();
    }

    public void setOn(boolean on) {
        setSelected(on);
    }
}
