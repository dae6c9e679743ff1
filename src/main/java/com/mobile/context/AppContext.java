package com.mobile.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public final class AppContext extends ContextWrapper {
    private static AppContext instance = null;

    private AppContext(Context context) {
        super(context);
    }

    public static AppContext getContext() {
        return AppContext.instance;
    }

    /**
     * Only the first call takes effect, and later calls are ignored even with another context.
     * getContext returns null until this has run.
     */
    public static void init(Context context) {
        if (AppContext.instance == null) {
            try {
                // Builds a package context for this app with its code loaded. A missing own
                // package is rethrown unchecked.
                AppContext.instance = new AppContext(context.createPackageContext(context.getPackageName(), Context.CONTEXT_INCLUDE_CODE));
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
