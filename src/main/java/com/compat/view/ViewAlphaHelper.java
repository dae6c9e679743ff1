package com.compat.view;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Sets a view's opacity on every API level: View.setAlpha from API 11, and a zero-length alpha
 * animation that stays applied below that.
 */
public final class ViewAlphaHelper {

    public static void setAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0L);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }
}
