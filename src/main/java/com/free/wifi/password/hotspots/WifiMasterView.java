package com.free.wifi.password.hotspots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The main panel: Wi-Fi switch, connect button, status rows and the entry buttons.
 * Connect states: 0 Wi-Fi off (panel disabled), 1 ready, 2 connecting, 3 connected.
 */
public class WifiMasterView extends LinearLayout implements Animation.AnimationListener {

    WifiSwitchView wifiSwitch;
    View connectButton;
    View nearbyButton;
    View lotteryButton;
    View authorizeButton;
    // Up to three status lines; row 0 shows the first line, rows 1 and 2 fade in as more arrive.
    View[] rowViews = new View[3];
    private View connectingView;
    private RotateAnimation connectingAnimation;
    private AnimationHandler animationHandler;
    private int connectState;
    private int lineCount;

    public WifiMasterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiMasterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        animationHandler = new AnimationHandler(this);
    }

    /**
     * A status line slides up by half its height while it fades in.
     */
    static void addRowAnimations(AnimationSet set) {
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(400L);
        set.addAnimation(alpha);
        TranslateAnimation translate = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 0.5F, 1, 0.0F);
        translate.setDuration(400L);
        set.addAnimation(translate);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wifiSwitch = (WifiSwitchView) findViewById(R.id.wifi_switch);
        connectButton = findViewById(R.id.connect_button);
        nearbyButton = findViewById(R.id.nearby_button);
        lotteryButton = findViewById(R.id.lottery_button);
        authorizeButton = findViewById(R.id.authorize_button);
        connectingView = findViewById(R.id.connect_animation);
        rowViews[0] = findViewById(R.id.status_row_0);
        rowViews[1] = findViewById(R.id.status_row_1);
        rowViews[2] = findViewById(R.id.status_row_2);
        rowViews[1].setVisibility(View.INVISIBLE);
        rowViews[2].setVisibility(View.INVISIBLE);
        connectingView.setVisibility(View.INVISIBLE);
        updateButtonText();
    }

    public final int getConnectState() {
        return connectState;
    }

    /**
     * Starting a new connect run (entering state 2) clears the status lines; the connecting
     * animation runs exactly while the state is 2.
     */
    public final void setConnectState(int state) {
        if (state == 2 && connectState != 2) {
            clearStatus();
        }
        connectState = state;
        updateButtonText();
        if (state == 2) {
            startConnectingAnimation();
        } else {
            stopConnectingAnimation();
        }
    }

    private void updateButtonText() {
        if (connectButton instanceof TextView) {
            int text;
            if (connectState == 2) {
                text = R.string.cancel;
            } else if (connectState == 3) {
                text = R.string.change_wifi;
            } else {
                text = R.string.connect;
            }
            ((TextView) connectButton).setText(text);
        }
    }

    /**
     * With Wi-Fi off the connect and nearby buttons are disabled and dimmed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        DialogBuilder.setViewEnabled(connectButton, enabled);
        DialogBuilder.setViewEnabled(nearbyButton, enabled);
    }

    /**
     * Adds a status line (HTML already applied). The first three lines fill the rows in turn; after
     * that the lines move up one row and the newest enters at the bottom.
     */
    public final void showStatus(CharSequence text) {
        if (lineCount == 0) {
            ((TextView) rowViews[0]).setText(text);
            rowViews[0].clearAnimation();
            AnimationSet set = new AnimationSet(true);
            addRowAnimations(set);
            rowViews[0].setVisibility(View.VISIBLE);
            rowViews[0].setAnimation(set);
            set.setAnimationListener(this);
            post(new StartAnimationRunnable(set));
        } else if (lineCount == 1) {
            ((TextView) rowViews[1]).setText(text);
            post(new ShowFirstRowRunnable(this));
        } else if (lineCount == 2) {
            ((TextView) rowViews[2]).setText(text);
            post(new ShowSecondRowRunnable(this));
        } else {
            ((TextView) rowViews[0]).setText(((TextView) rowViews[1]).getText());
            ((TextView) rowViews[1]).setText(((TextView) rowViews[2]).getText());
            ((TextView) rowViews[2]).setText(text);
            animationHandler.obtainMessage(1, 2, 0).sendToTarget();
        }
        if (lineCount < 3) {
            lineCount++;
        }
    }

    private void clearStatus() {
        lineCount = 0;
        for (int i = 0; i < rowViews.length; i++) {
            rowViews[i].clearAnimation();
            ((TextView) rowViews[i]).setText("");
            if (i > 0) {
                rowViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void startConnectingAnimation() {
        connectingView.clearAnimation();
        connectingAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        connectingAnimation.setDuration(1500L);
        connectingAnimation.setRepeatCount(-1);
        connectingAnimation.setInterpolator(new LinearInterpolator());
        connectingAnimation.setAnimationListener(this);
        connectingView.setVisibility(View.VISIBLE);
        connectingView.startAnimation(connectingAnimation);
    }

    public final void stopConnectingAnimation() {
        connectingAnimation = null;
        connectingView.clearAnimation();
        connectingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // A status row that is (re)animated is shown, whatever hid it before.
        for (View row : rowViews) {
            if (row.getAnimation() == animation) {
                row.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == connectingAnimation) {
            connectingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the connecting animation repeats; once the panel has left state 2 it is stopped.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        if (animation == connectingAnimation && connectState != 2) {
            stopConnectingAnimation();
        }
    }
}
