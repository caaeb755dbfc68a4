/*
 * Wraps the Bugsnag error-reporting client. The constructor starts the client with a fixed API key
 * and release stage, and the instance methods then attach a user, custom metadata under one tab
 * and manual breadcrumbs.
 */
package org.cocos2dx.cpp;

import android.content.Context;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;

import java.util.HashMap;

public class AppBugsnag {
    private static final String BUGSNAG_API_KEY = "YOUR_BUGSNAG_API_KEY";
    private static final String BUGSNAG_RELEASE_STAGE = "production";
    private static final String BUGSNAG_TABNAME = "Brave";

    public AppBugsnag(Context context) {
        Configuration config = new Configuration(BUGSNAG_API_KEY);
        config.setReleaseStage(BUGSNAG_RELEASE_STAGE);
        Bugsnag.start(context, config);
    }

    /**
     * The name is passed as the user id, with an empty email and an empty name.
     */
    public void setUserName(String userName) {
        Bugsnag.setUser(userName, "", "");
    }

    /**
     * Metadata is stored under the Brave tab, and any exception is swallowed so reporting does not
     * interrupt the caller; the overloads below store int, boolean and float values with their own
     * types.
     */
    public void setValue(String key, String value) {
        try {
            Bugsnag.addMetadata(BUGSNAG_TABNAME, key, value);
        }
        catch (Exception ex) {
            /* do nothing */
        }
    }

    public void setValue(String key, int value) {
        try {
            Bugsnag.addMetadata(BUGSNAG_TABNAME, key, value);
        }
        catch (Exception ex) {
            /* do nothing */
        }
    }

    public void setValue(String key, boolean value) {
        try {
            Bugsnag.addMetadata(BUGSNAG_TABNAME, key, value);
        }
        catch (Exception ex) {
            /* do nothing */
        }
    }

    public void setValue(String key, float value) {
        try {
            Bugsnag.addMetadata(BUGSNAG_TABNAME, key, value);
        }
        catch (Exception ex) {
            /* do nothing */
        }
    }

    public void log(String header, String main) {
        // The anonymous HashMap subclass fills the breadcrumb's metadata with the header and main
        // strings under fixed keys.
        Bugsnag.leaveBreadcrumb("log", new HashMap<String, Object>(){
            {
                put("header", header);
                put("main", main);
            }
        }, BreadcrumbType.MANUAL);
    }
}
