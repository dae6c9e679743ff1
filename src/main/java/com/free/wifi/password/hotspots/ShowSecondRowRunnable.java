/*
 * Reveals the row at index 2 of WifiMasterView in the same steps as the first-row runnable: clear
 * the old animation, build the set with addRowAnimations, show the row, attach the set with the
 * view as listener and start it.
 */
package com.free.wifi.password.hotspots;

import android.view.View;
import android.view.animation.AnimationSet;

final class ShowSecondRowRunnable
implements Runnable
{
private WifiMasterView view;

ShowSecondRowRunnable(WifiMasterView view)
{
this.view = view;
}

@Override
public final void run()
{
	 this.view.rowViews[2].clearAnimation();
     AnimationSet animationSet = new AnimationSet(true);
     WifiMasterView.addRowAnimations(animationSet);
     this.view.rowViews[2].setVisibility(View.VISIBLE);
     this.view.rowViews[2].setAnimation(animationSet);
     animationSet.setAnimationListener(this.view);
     animationSet.startNow();
}
}
