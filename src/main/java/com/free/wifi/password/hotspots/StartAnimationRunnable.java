package com.free.wifi.password.hotspots;

import android.view.animation.AnimationSet;

/**
 * Starts a posted AnimationSet only if it has not started yet, so a late run never restarts an
 * animation that is already playing.
 */
final class StartAnimationRunnable
  implements Runnable
{
  private AnimationSet animationSet;

  StartAnimationRunnable(AnimationSet animationSet)
  {
    this.animationSet = animationSet;
  }

  @Override
  public final void run()
  {
    if (!this.animationSet.hasStarted())
      this.animationSet.start();
  }
}
