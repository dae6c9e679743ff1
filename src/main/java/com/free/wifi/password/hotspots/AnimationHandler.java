/*
 * Restarts a row's animation on the main loop: for message code 1 it cancels and restarts whatever
 * animation is attached to the view's row at index arg1, and it ignores every other code.
 */
package com.free.wifi.password.hotspots;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

final class AnimationHandler extends Handler
{
  private WifiMasterView view;

  AnimationHandler(WifiMasterView view)
  {
    this.view = view;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1:
      // restart the animation of the row given in arg1
      Animation animation = this.view.rowViews[msg.arg1].getAnimation();
      // A row with no animation attached is left alone.
      if (animation == null)
        break;
      animation.cancel();
      animation.start();
    }
  }
}
