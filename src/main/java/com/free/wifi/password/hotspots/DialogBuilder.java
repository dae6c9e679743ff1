/*
 * Collects a dialog's title, message or custom view, up to three buttons, listeners, window size
 * and cancelability through setters, then turns them into a themed Dialog in build(). Almost every
 * setter only stores a field that build() reads, so calls must come before build() to have any
 * effect. The exceptions act on views that build() creates: setProgress, setProgressText and
 * setCancelableFlag do nothing until build() has run. After build(), every click on the three
 * buttons goes through onClick, which reports the matching DialogInterface button code to the
 * stored listener and then dismisses the stored dialog.
 */
package com.free.wifi.password.hotspots;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.compat.view.ViewAlphaHelper;

import java.util.ArrayList;

public final class DialogBuilder implements View.OnClickListener {
    /**
     * Inflated layout root; it stays null until build() and is what setProgress and
     * setProgressText search.
     */
    private View contentView;
    private Dialog dialog;
    private Activity activity;

    /**
     * Flags set by the button setters; unset buttons are hidden and left out of the divider and
     * background logic.
     */
    private boolean hasPositive;
    private boolean hasNegative;
    private boolean hasNeutral;

    private String title;
    private String message;

    private View customView;

    private String positiveText;
    /**
     * A value of -1 means "keep the layout's text color"; build() calls setTextColor only for
     * other values.
     */
    private int positiveTextColor;
    private DialogInterface.OnClickListener positiveListener;

    private String negativeText;
    private int negativeTextColor;
    private DialogInterface.OnClickListener negativeListener;

    private String neutralText;
    private int neutralTextColor;
    private DialogInterface.OnClickListener neutralListener;

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private TextView titleView;
    private TextView messageView;
    private LinearLayout buttonContainer;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener showListener;
    private boolean cancelable;
    /**
     * Window layout size, applied only when both width and height are non-zero; both start at 0.
     */
    private int width;
    private int height;

    public DialogBuilder(final Activity activity){
        super();

        this.hasPositive = false;
        this.hasNegative = false;
        this.hasNeutral = false;
        this.cancelable = true;

        this.activity = activity;
    }

    public final Dialog getDialog(){
        return this.dialog;
    }

    /**
     * Works only after build() and only if the inflated layout contains unlock_progress_bar;
     * otherwise the call does nothing.
     */
    public final void setProgress(final float progress){
        if (this.contentView != null) {
            final AdvancedUnlockProgressBar bar = (AdvancedUnlockProgressBar)this.contentView.findViewById(R.id.unlock_progress_bar);
            if (bar != null) {
                bar.setProgress(progress);
            }
        }
    }

    public final void setTitle(final int title) {
        this.title = this.activity.getString(title);
    }

    public final void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * This is the only button setter that passes a caller-chosen text color; the other setters
     * store -1 so the layout color is kept.
     */
    public final void setNeutralButton(final int text, final int textColor, final DialogInterface.OnClickListener seton) {
        this.setNeutralButtonInternal(this.activity.getString(text), textColor, seton);
    }

    public final void setPositiveButton(final int text, final DialogInterface.OnClickListener seton) {
        this.positiveText = this.activity.getString(text);
        this.positiveListener = seton;
        this.hasPositive = true;
        this.positiveTextColor = -1;
    }

    private void setNegativeButtonInternal(final String text, final int textColor, final DialogInterface.OnClickListener seton) {
        this.negativeText = text;
        this.negativeListener = seton;
        this.hasNegative = true;
        this.negativeTextColor = textColor;
    }

    private void setNeutralButtonInternal(final String text, final int textColor, final DialogInterface.OnClickListener seton) {
        this.neutralText = text;
        this.neutralListener = seton;
        this.hasNeutral = true;
        this.neutralTextColor = textColor;
    }

    /**
     * Fills the negative slot with the cancel string and the layout's default text color.
     */
    public final void setCancelButton(final DialogInterface.OnClickListener seton){
        this.setNegativeButtonInternal(this.activity.getString(R.string.cancel), -1, seton);
    }

    public final void setOnDismissListener(final DialogInterface.OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    public final void setOnShowListener(final DialogInterface.OnShowListener showListener){
        this.showListener = showListener;
    }

    public final void setCustomView(final View customView){
        this.customView = customView;
    }

    public final void setTitleText(final String title){
        this.title = title;
    }

    /**
     * Enables or dims the neutral button through setViewEnabled and leaves the cancelable field
     * unchanged; before build() the button is null, so nothing happens.
     */
    public final void setCancelableFlag(final boolean enabled) {
        setViewEnabled(neutralButton, enabled);
    }

    /**
     * A disabled view is also made non-clickable and drawn at 40% alpha; a null view is skipped.
     */
    public static void setViewEnabled(final View view, final boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setClickable(enabled);
            ViewAlphaHelper.setAlpha(view, enabled ? 1.0f : 0.4f);
        }
    }

    /**
     * Each call inflates a new layout and replaces the stored views and dialog, so onClick and
     * getDialog refer to the most recent result.
     */
    public final Dialog build() {
        final Dialog dialog = new Dialog(this.activity, R.style.MasterCleanDarkDialog);
        // The layout is inflated without a parent and then set as the dialog's content below.
        this.contentView = LayoutInflater.from(this.activity).inflate(R.layout.dialog, null, false);
        this.titleView = (TextView)this.contentView.findViewById(R.id.dialog_title);

        // With no title, both the title row and its top divider are hidden.
        if (this.title == null) {
            this.contentView.findViewById(R.id.divider_top).setVisibility(View.GONE);
            this.contentView.findViewById(R.id.alertTitle).setVisibility(View.GONE);
        }
        else {
            this.contentView.findViewById(R.id.divider_top).setVisibility(View.VISIBLE);
            this.contentView.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        }

        this.buttonContainer = (LinearLayout)this.contentView.findViewById(R.id.button_container);
        this.messageView = (TextView)this.contentView.findViewById(R.id.message);

        if (this.customView != null) {
            // The custom view is added to buttonContainer with MATCH_PARENT (-1) for both width
            // and height, and it replaces the message.
            this.buttonContainer.addView(this.customView, new LinearLayout.LayoutParams(-1, -1));
            this.messageView.setVisibility(View.GONE);
        }
        else {
            this.messageView.setVisibility(View.VISIBLE);

            // A null or empty message leaves the layout's own text in place.
            if (!TextUtils.isEmpty((CharSequence)this.message)) {
                this.messageView.setText((CharSequence)this.message);
            }
        }

        final View divider1 = this.contentView.findViewById(R.id.divider1);
        final View divider2 = this.contentView.findViewById(R.id.divider2);
        this.positiveButton = (Button)this.contentView.findViewById(R.id.positive_button);
        this.negativeButton = (Button)this.contentView.findViewById(R.id.negative_button);
        this.neutralButton = (Button)this.contentView.findViewById(R.id.neutral_button);
        // Visible buttons are collected in positive, negative, neutral order so their backgrounds
        // can depend on their position.
        final ArrayList<Button> buttonList = new ArrayList<Button>(3);

        this.positiveButton.setVisibility(this.hasPositive ? View.VISIBLE : View.GONE);
        this.positiveButton.setText((CharSequence)this.positiveText);
        if (this.positiveTextColor != -1) {
            this.positiveButton.setTextColor(this.positiveTextColor);
        }
        if (this.hasPositive) {
            buttonList.add(this.positiveButton);
        }

        this.negativeButton.setVisibility(this.hasNegative ? View.VISIBLE : View.GONE);
        this.negativeButton.setText((CharSequence)this.negativeText);

        if (this.negativeTextColor != -1) {
            this.negativeButton.setTextColor(this.negativeTextColor);
        }

        if (this.hasNegative) {
            buttonList.add(this.negativeButton);
        }

        this.neutralButton.setVisibility(this.hasNeutral ? View.VISIBLE : View.GONE);
        this.neutralButton.setText((CharSequence)this.neutralText);

        if (this.neutralTextColor != -1) {
            this.neutralButton.setTextColor(this.neutralTextColor);
        }

        if (this.hasNeutral) {
            buttonList.add(this.neutralButton);
        }

        // divider1 is shown only when both positive and negative are present; divider2 is shown
        // when neutral sits next to another button. For example, positive plus neutral hides
        // divider1 and shows divider2.
        if (this.hasNegative) {
            divider1.setVisibility(this.hasPositive ? View.VISIBLE : View.GONE);
            divider2.setVisibility(this.hasNeutral ? View.VISIBLE : View.GONE);
        }
        else if (this.hasPositive && this.hasNeutral) {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.VISIBLE);
        }
        else {
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }

        final int buttonCount = buttonList.size();

        // One button gets the standalone selector. With several, the first gets the "first"
        // selector, the last gets the "bottom" selector and any middle one the normal selector, so
        // three buttons come out as first, normal, bottom.
        if (buttonCount == 1) {
            buttonList.get(0).setBackgroundResource(R.drawable.dialog_ripple_selector);
        }
        else if (buttonCount > 1) {
            for (int i = 0; i < buttonCount; ++i) {
                final Button button = buttonList.get(i);

                if (i == 0) {
                    button.setBackgroundResource(R.drawable.dialog_first_ripple_selector);
                }
                else if (i == buttonCount - 1) {
                    button.setBackgroundResource(R.drawable.dialog_bottom_ripple_selector);
                }
                else {
                    button.setBackgroundResource(R.drawable.dialog_normal_ripple_selector);
                }
            }
        }

        // The listener is attached even to hidden buttons; onClick tells them apart by identity.
        this.positiveButton.setOnClickListener(this);
        this.negativeButton.setOnClickListener(this);
        this.neutralButton.setOnClickListener(this);
        dialog.setContentView(this.contentView);

        if (this.width != 0 && this.height != 0) {
            final Window window = dialog.getWindow();
            // Gravity and size go through the window's attributes, so the size applies only after
            // setSize gave two non-zero values.
            final WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            attributes.width = this.width;
            attributes.height = this.height;
            window.setAttributes(attributes);
        }

        // The dialog is stored before the listeners are attached so that onClick and getDialog can
        // reach it.
        this.dialog = dialog;
        dialog.setOnDismissListener(this.dismissListener);
        dialog.setOnShowListener(this.showListener);
        dialog.setCancelable(this.cancelable);
        return dialog;
    }

    public final void setMessage(final int message) {
        this.message = this.activity.getString(message);
    }

    public final void setNegativeButton(final int text, final DialogInterface.OnClickListener seton) {
        this.setNegativeButtonInternal(this.activity.getString(text), -1, seton);
    }

    public final void setMessageText(final String message) {
        this.message = message;
    }

    public final void setNotCancelable() {
        this.cancelable = false;
    }

    public final void setNeutralButtonRes(final int text, final DialogInterface.OnClickListener seton) {
        this.setNeutralButtonInternal(this.activity.getString(text), -1, seton);
    }

    public final void setProgressText(final String string) {
        if (this.contentView != null) {
            final TextView textView = (TextView)this.contentView.findViewById(R.id.unlock_progress_text);
            if (textView != null) {
                textView.setText((CharSequence)string);
            }
        }
    }

    /**
     * The codes -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
     * BUTTON_NEUTRAL. The dialog is dismissed after any click, even when no listener was set.
     */
    @Override
    public final void onClick(final View view) {
        if (view == this.positiveButton) {
            if (this.positiveListener != null) {
                this.positiveListener.onClick(this.dialog, -1);
            }
            final Button positiveButton = this.positiveButton;
        }
        else if (view == this.negativeButton) {
            if (this.negativeListener != null) {
                this.negativeListener.onClick(this.dialog, -2);
            }
            final Button negativeButton = this.negativeButton;
        }
        else if (view == this.neutralButton) {
            if (this.neutralListener != null){
                this.neutralListener.onClick(this.dialog, -3);
            }
            final Button neutralButton = this.neutralButton;
        }
        this.dialog.dismiss();
    }
}
