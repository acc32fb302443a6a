package com.veltanix.controlesperiodicos.georgia.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings, kept in the default shared preferences that the settings screen writes.
 */
public class Settings {
    public static final String KEY_WS_URL = "ws_url";
    public static final String KEY_UPLOAD_URL = "upload_url";
    public static final String KEY_MODO_DEBUG = "modo_debug";
    /**
     * Same default the URL preference shows.
     */
    public static final String DEFAULT_WS_URL = "http://203.0.113.10:88";

    private final SharedPreferences mPreferences;

    public Settings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getModoDebug() {
        return mPreferences.getBoolean(KEY_MODO_DEBUG, false);
    }

    public String getWebServiceUrl() {
        return mPreferences.getString(KEY_WS_URL, DEFAULT_WS_URL);
    }

    /**
     * Never empty: without a URL of its own, photos go to "upload" under the web service's URL.
     */
    public String getFileUploadWebServiceUrl() {
        String url = mPreferences.getString(KEY_UPLOAD_URL, "").trim();
        if (url.length() > 0)
            return url;
        return getWebServiceUrl() + "/upload";
    }
}
