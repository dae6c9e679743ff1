/*
 * Holds app and device details in one shared instance and turns them into a JSON report. init
 * fills package name, version code and version name from the package manager once; toJson reads
 * those fields, so until init runs they are null or 0. The identifier getters fetch a raw value,
 * fall back to a generated id stored in default shared preferences, cache it, and hand out the
 * value passed through DeviceIdHasher.hashValue. Channel names come from ChannelInfo.
 */
package com.mobile.support;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.analytics.tracking.android.N;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.mobile.context.AppContext;
import com.mobile.log.Logger;

public final class DeviceInfo {
    private String clientId;
    private Context appContext;
    private String versionName;
    private String packageName;
    private String imsi;
    private String imei;
    /**
     * Static, so once any init completes, later init calls return at once.
     */
    private static boolean initialized;
    private int versionCode;
    private static DeviceInfo instance;

    private DeviceInfo() {
        clientId = null;
        versionName = null;
        packageName = null;
        versionCode = 0;
        imsi = null;
        imei = null;
        appContext = null;
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Width then height in pixels, e.g. "1080x1920"; "480x800" only when the context has no
     * Resources.
     */
    public static String getScreenSize(Context context) {
        Resources resources = context.getResources();
        String screenSize = "480x800";
        if (resources != null) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            screenSize = String.format("%dx%d", Integer.valueOf(metrics.widthPixels),
                    Integer.valueOf(metrics.heightPixels));
        }
        return screenSize;
    }

    /**
     * A JSONException stops filling at the failing key, and the partly filled object is still
     * returned.
     */
    public static JSONObject toJson() {
        Context context = AppContext.getContext();
        DeviceInfo deviceInfo = getInstance();
        JSONObject result = new JSONObject();
        try {
            result.put("clientid", deviceInfo.getClientId(context));
            result.put("chn", ChannelInfo.getInstance().getApiChannel());
            result.put("device_model", Build.MODEL);
            result.put("os", Build.VERSION.SDK_INT);
            result.put("screen_size", getScreenSize(context));
            result.put("sim_operator", N.a(context).getSimOperator());
            result.put("client_version", deviceInfo.versionCode);
            result.put("t", System.currentTimeMillis());
            // Package name and version code joined by an underscore, e.g. "com.example.app_42";
            // before init this reads "null_0".
            result.put("source", deviceInfo.packageName + "_" + deviceInfo.versionCode);
            result.put("locale", Locale.getDefault().toString());
            result.put("bchn",ChannelInfo.getInstance().getBelugaChannel());

        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Prefers the number reported by the device, then the "userMobile" value saved in the
     * "login_info" preferences; either is passed through DeviceIdHasher.hashValue, and "" is
     * returned unhashed when neither exists.
     */
    public static String getPhoneNumber(Context context) {
        String phone = N.a(context).getLine1Number();
        if (!TextUtils.isEmpty(phone)) {
            return DeviceIdHasher.hashValue(phone);
        }
        SharedPreferences pref = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String phoneNumber = pref.getString("userMobile", "");
        if (!TextUtils.isEmpty(phoneNumber)) {
            return DeviceIdHasher.hashValue(phoneNumber);
        }
        return "";
    }

    public static String getSimOperator(Context context) {
        return N.a(context).getSimOperator();
    }

    /**
     * Returns null when the package manager cannot find this package.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo result = null;
        try {
            result = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(getClass().getSimpleName(), e.toString());
        }
        return result;
    }

    /**
     * Ignores a null context and any call after the first completed one.
     */
    public final void init(Context context) {
        if ((context == null) || (initialized)) {
            return;
        }
        // The application context is kept so no shorter-lived context is held.
        appContext = context.getApplicationContext();
        PackageInfo info = getPackageInfo(appContext);
        packageName = info.applicationInfo.packageName;
        versionCode = info.versionCode;
        versionName = info.versionName;
        clientId = getClientId(context);
        info.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
        initialized = true;
    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * The cached clientId holds the hashed value. Source order is ANDROID_ID, then a "key_uuid"
     * saved in default preferences, then a newly generated id, which is saved so later runs
     * produce the same client id.
     */
    public final String getClientId(Context context) {
        if (TextUtils.isEmpty(clientId)) {
            context = context.getApplicationContext();
            ContentResolver resolver = context.getContentResolver();
            String id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                id = pref.getString("key_uuid", "");
                if (TextUtils.isEmpty(id)) {
                    id = DeviceIdHasher.generateId();
                    pref.edit().putString("key_uuid", id).commit();
                }
            }
            clientId = DeviceIdHasher.hashValue(id);
        }
        return clientId;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final String getImsi(Context context) {
        /*
         * Returns the hashed subscriber id, or the hash of an empty string
         * when it is unavailable.
         */
        if (TextUtils.isEmpty(imsi)) {
            if (TextUtils.isEmpty(imsi)) {
                String subscriberId = N.a(context).getSubscriberId();
                // When no subscriber id is given the field becomes "", which TextUtils.isEmpty
                // still treats as empty, so it is asked for again on every call.
                if (subscriberId != null) {
                    imsi = subscriberId;
                } else {
                    imsi = "";
                }
                Logger.info("SIMI", "getImsi string:" + DeviceIdHasher.hashValue(imsi));
            }
        }
        // Each call logs the hashed value and returns a fresh hash of the raw cached field.
        Logger.info("SIMI", "imsi string:" + DeviceIdHasher.hashValue(imsi));
        Logger.info("SIMI", "encryption string:" + DeviceIdHasher.hashValue(imsi));
        return DeviceIdHasher.hashValue(imsi);
    }

    public final int getVersionCode() {
        return versionCode;
    }

    /**
     * The raw device id is cached in imei and hashed on every return; when the device gives none,
     * an id under "imei" in default preferences is reused or generated and saved, so it stays
     * stable across runs.
     */
    public final String getImei(Context context) {
        if (TextUtils.isEmpty(imei)) {
            if (TextUtils.isEmpty(imei)) {
                String deviceId = N.a(context).getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    deviceId = pref.getString("imei", "");
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = DeviceIdHasher.generateId();
                        pref.edit().putString("imei", deviceId).commit();
                    }
                }
                imei = deviceId;
            }
        }
        return DeviceIdHasher.hashValue(imei);
    }
}
