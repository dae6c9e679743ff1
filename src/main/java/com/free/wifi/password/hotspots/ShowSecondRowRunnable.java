package com.free.wifi.password.hotspots;

import android.view.animation.AnimationSet;

final class ShowSecondRowRunnable
implements Runnable
{
private WifiMasterView view;

ShowSecondRowRunnable(WifiMasterView paramWifiMasterView)
{
this.view = paramWifiMasterView;
}

@Override
public final void run()
{
	 // Same as the first-row runnable, but for row 2.
	 this.view.rowViews[2].clearAnimation();
     AnimationSet localAnimationSet = new AnimationSet(true);
     WifiMasterView.addRowAnimations(localAnimationSet);
     this.view.rowViews[2].setVisibility(0);
     this.view.rowViews[2].setAnimation(localAnimationSet);
     localAnimationSet.setAnimationListener(this.view);
     localAnimationSet.startNow();
}
}
