/*
 * Refresh icon that spins while selected and dims while disabled. Selecting it starts an endless
 * two-second linear rotation around its center, with a RefreshAnimationListener attached.
 * Deselecting it only sets the refreshing flag.
 */
package com.free.wifi.password.hotspots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.compat.view.ViewAlphaHelper;

public class ScanRefreshImage extends ImageView
{
  /**
   * Cleared when selection starts a new spin and by resetRefreshing; set to true when selection is
   * removed.
   */
  boolean refreshing = false;

  public ScanRefreshImage(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public ScanRefreshImage(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Static helper that clears the flag on the given image; it always returns false.
   */
  static boolean resetRefreshing(ScanRefreshImage image)
  {
    image.refreshing = false;
    return false;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // Disabled icons are drawn at 40% alpha.
    ViewAlphaHelper.setAlpha(this, enabled ? 1.0F : 0.4F);
    invalidate();
  }

  @Override
  public void setSelected(boolean selected)
  {
    super.setSelected(selected);
    if (selected)
    {
        // Any earlier rotation is cleared before the new one is attached, so repeated selection
        // never stacks animations.
        refreshing = false;
        clearAnimation();
        // Pivot values of 0.5 relative to the view itself put the rotation axis at the icon's
        // center.
        RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(2000L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        setAnimation(animation);
        animation.startNow();
        animation.setAnimationListener(new RefreshAnimationListener(this, animation));
    }
    else
    {
    	// Deselecting does not cancel the rotation here; it only sets refreshing to true.
    	refreshing = true;
    }
    invalidate();
  }
}
