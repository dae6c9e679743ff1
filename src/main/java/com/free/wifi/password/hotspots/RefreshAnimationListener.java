package com.free.wifi.password.hotspots;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Stops the refresh icon's spin on a whole turn once a stop was asked for (setSelected(false)
 * raises the image's refreshing flag).
 */
final class RefreshAnimationListener implements Animation.AnimationListener {
    private ScanRefreshImage image;
    private RotateAnimation animation;

    RefreshAnimationListener(ScanRefreshImage image, RotateAnimation animation) {
        this.image = image;
        this.animation = animation;
    }

    private void stopIfRequested() {
        if (image.refreshing) {
            animation.cancel();
            image.clearAnimation();
            ScanRefreshImage.resetRefreshing(image);
        }
    }

    /**
     * A stop asked for before the first frame ends the spin before it turns at all.
     */
    @Override
    public final void onAnimationStart(Animation anim) {
        stopIfRequested();
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        ScanRefreshImage.resetRefreshing(image);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
        stopIfRequested();
    }
}
