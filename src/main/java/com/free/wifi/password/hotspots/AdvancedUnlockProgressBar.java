/*
 * Draws the bar in two passes per frame: the full grey track, then the fill over it, both with
 * corners of half the view height so they look like a pill. setProgress stores a clamped fraction
 * and calls invalidate, and onDraw reads it.
 */
package com.free.wifi.password.hotspots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar for the progress of a shared-password lookup ("advanced unlock"): a grey track
 * filled from the left by progress, a fraction from 0 to 1.
 */
public class AdvancedUnlockProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public AdvancedUnlockProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvancedUnlockProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(0xFF2196F3);
    }

    public void setProgress(float progress) {
        // Values outside 0 to 1 are clamped, so 1.5 becomes 1 and -0.2 becomes 0, and the fill
        // never overruns the track.
        this.progress = Math.max(0.0F, Math.min(1.0F, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2.0F;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The fill width is the fraction of the full width. For example, 0.25 on a 400 px view
        // gives a 100 px fill from the left edge.
        rect.set(0, 0, getWidth() * progress, getHeight());
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
