package com.galrodor.push;

import android.app.Activity;

import com.galrodor.push.model.ActionCallback;

/**
 * Closes the activity when its command has finished.
 */
final class FinishActivityCallback implements ActionCallback {
    private Activity activity;

    FinishActivityCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        activity.finish();
    }
}
