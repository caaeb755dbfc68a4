/*
 * Reads the SDK's settings from the application's manifest meta-data, where each one sits under
 * the prefix followed by its name. It also returns fixed API paths and the OS and app versions.
 * Every manifest lookup goes through SdkCore.INSTANCE.getApplication(), so SdkCore.init has to run
 * first.
 */
package com.jaldavan.npf.sdk.internal.config;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.jaldavan.npf.sdk.core.SdkCore;

/**
 * The SDK's settings: the client id and the hosts ship with the app as meta-data in its manifest.
 */
public class SdkConfig {
    /**
     * For example, getClientId reads the key com.jaldavan.npf.sdk.ClientId.
     */
    private static final String PREFIX = "com.jaldavan.npf.sdk.";

    public static String getClientId() {
        return getMetaData("ClientId");
    }

    /** BaaS host. */
    public static String getServerHost() {
        return getMetaData("ServerHost");
    }

    public static String getApiHost() {
        return getMetaData("ApiHost");
    }

    public static String getWebHost() {
        return getMetaData("WebHost");
    }

    public static String getAccountHost() {
        return getMetaData("AccountHost");
    }

    public static String getAccountApiHost() {
        return getMetaData("AccountApiHost");
    }

    public static String getAuditApiPath() {
        return "/1.0.0/audit";
    }

    public static String getPushApiPath() {
        return "/1.0.0";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The versionName of the host app, or null if its own package is not found.
     */
    public static String getAppVersion() {
        Application app = SdkCore.INSTANCE.getApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Queries the package manager on each call, with no caching. It returns null when the app has
     * no meta-data bundle, the key is absent or not a string, or the package is not found.
     */
    private static String getMetaData(String name) {
        Application app = SdkCore.INSTANCE.getApplication();
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(PREFIX + name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
