/*
 * Loads every wifi row off the main thread through WifiRowLoader and keeps the last list, so a
 * restarted loader can hand it back at once. While the loader is started, a
 * ForceLoadContentObserver on the wifi-states URI forces a reload whenever that content changes.
 * onReset unregisters the observer and drops the cached list.
 */
package com.free.wifi.password.hotspots;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.free.wifi.password.hotspots.network.WifiRowLoader;
import com.free.wifi.password.hotspots.provider.WifiStatesUri;

import java.util.ArrayList;

public class AccessPointLoader extends AsyncTaskLoader {

    static {
        AccessPointLoader.class.getSimpleName();
    }

    private ArrayList cachedRecords;
    private Loader.ForceLoadContentObserver loaderResultCache;

    public AccessPointLoader(Context context) {
        super(context);
    }

    /**
     * Returns early after a reset so that a late background result cannot fill a loader that has
     * been torn down. The list is cached even while the loader is stopped, but it is passed to the
     * client only while the loader is started.
     */
    private void deliverCachedResult(ArrayList result) {
        if (isReset()) {
            return;
        }
        cachedRecords = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public void deliverResult(Object o) {
        deliverCachedResult((ArrayList) o);
    }

    @Override
    public Object loadInBackground() {
        return WifiRowLoader.getAllWifiRows(getContext());
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any load still running before the cached state is cleared.
        onStopLoading();
        if (cachedRecords != null) {
            cachedRecords = null;
        }
        if (loaderResultCache != null) {
            getContext().getContentResolver().unregisterContentObserver(loaderResultCache);
            loaderResultCache = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Hands back the previous list right away, before any reload, so the client is not left
        // empty while new data loads.
        if (cachedRecords != null) {
            deliverCachedResult(cachedRecords);
        }
        if (loaderResultCache == null) {
            loaderResultCache = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(WifiStatesUri.wifiStatesUri, false, loaderResultCache);
        }
        // Reloads when the observer flagged a change while the loader was stopped, or when nothing
        // has been loaded yet; otherwise the cached list delivered above stands.
        if (takeContentChanged() || cachedRecords == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
