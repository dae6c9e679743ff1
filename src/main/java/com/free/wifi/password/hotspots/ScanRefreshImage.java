package com.free.wifi.password.hotspots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.compat.view.ViewAlphaHelper;

/**
 * Refresh icon that spins while selected and dims to 40% when disabled.
 */
public class ScanRefreshImage extends ImageView
{
  boolean refreshing = false;

  public ScanRefreshImage(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }

  public ScanRefreshImage(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  /**
   * Always returns false so it can be used directly as the result of a call.
   */
  static boolean resetRefreshing(ScanRefreshImage image)
  {
    image.refreshing = false;
    return false;
  }

  @Override
  public void setEnabled(boolean paramBoolean)
  {
    super.setEnabled(paramBoolean);
    ViewAlphaHelper.setAlpha(this, paramBoolean ? 1.0F : 0.4F);
    invalidate();
  }

  @Override
  public void setSelected(boolean paramBoolean)
  {
    super.setSelected(paramBoolean);
    if (paramBoolean == true)
    {
        refreshing = false;
        clearAnimation();
        // One full turn about the view's centre (relative pivot 0.5, 0.5) every 2 seconds,
        // repeated forever at a steady speed.
        RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        localRotateAnimation.setDuration(2000L);
        localRotateAnimation.setRepeatCount(-1);
        localRotateAnimation.setRepeatMode(1);
        localRotateAnimation.setInterpolator(new LinearInterpolator());
        setAnimation(localRotateAnimation);
        localRotateAnimation.startNow();
        localRotateAnimation.setAnimationListener(new RefreshAnimationListener(this, localRotateAnimation));
    }
    else
    {
    	// Deselecting does not clear the animation here; it only raises the flag for the listener
    	// to act on.
    	refreshing = true;
    }
    invalidate();
  }
}
