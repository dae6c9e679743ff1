/*
 * Reveals the row at index 1 of WifiMasterView. It clears any old animation, fills a new
 * shared-interpolator AnimationSet through addRowAnimations, makes the row visible, attaches the
 * set with the view as its listener and starts it at once.
 */
package com.free.wifi.password.hotspots;

import android.view.View;
import android.view.animation.AnimationSet;

final class ShowFirstRowRunnable
  implements Runnable
{
  private WifiMasterView view;

  ShowFirstRowRunnable(WifiMasterView view)
  {
    this.view = view;
  }

  @Override
  public final void run()
  {
    this.view.rowViews[1].clearAnimation();
    AnimationSet animationSet = new AnimationSet(true);
    WifiMasterView.addRowAnimations(animationSet);
    this.view.rowViews[1].setVisibility(View.VISIBLE);
    this.view.rowViews[1].setAnimation(animationSet);
    // The WifiMasterView receives this set's start, repeat and end callbacks.
    animationSet.setAnimationListener(this.view);
    animationSet.startNow();
  }
}
