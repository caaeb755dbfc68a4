/*
 * Static utilities called from native code: the app's private files directory, the current time in
 * Unix seconds, Calendar fields for a Unix time, localized date and time strings, and a date/time
 * picker. All times crossing this boundary are whole seconds, multiplied by 1000 for Java's
 * millisecond APIs. The picker hands the chosen value back to native code through
 * onDateTimeChanged.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SakashoHelper {
    /**
     * Style codes read by both switches in getDateTimeString; 0 or any unknown value leaves that
     * part out.
     */
    private static final int DATETIME_FORMAT_NONE = 0;
    private static final int DATETIME_FORMAT_SHORT = 1;
    private static final int DATETIME_FORMAT_MEDIUM = 2;
    private static final int DATETIME_FORMAT_LONG = 3;
    private static final int DATETIME_FORMAT_FULL = 4;

    public static String getAssetPath() {
        Context context = AppActivity.getContext();
        File dir = context.getFilesDir();
        return dir.getAbsolutePath();
    }

    public static long getCurrentUnixTime() {
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    public static Calendar getCalendar(long unixTime) {
        // Calendar.getInstance uses the default time zone, so every field read below is local
        // time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unixTime * 1000L);
        return cal;
    }

    public static int getYearFromCalendar(Calendar cal) {
        return cal.get(Calendar.YEAR);
    }

    public static int getMonthFromCalendar(Calendar cal) {
        // Calendar.MONTH counts from 0, so January becomes 1 and December 12.
        return cal.get(Calendar.MONTH) + 1;
    }

    public static int getDayFromCalendar(Calendar cal) {
        return cal.get(Calendar.DATE);
    }

    public static int getHourFromCalendar(Calendar cal) {
        // HOUR_OF_DAY gives 0 to 23, not the 12-hour clock.
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinuteFromCalendar(Calendar cal) {
        return cal.get(Calendar.MINUTE);
    }

    public static int getSecondFromCalendar(Calendar cal) {
        return cal.get(Calendar.SECOND);
    }

    public static int getDayOfWeekFromCalendar(Calendar cal) {
        // Returned unchanged as Calendar's constants, 1 for Sunday through 7 for Saturday.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static String getDateTimeString(long unixTime) {
        Date date = new Date(unixTime * 1000L);
        Context context = AppActivity.getContext();
        // Both formats follow the user's Android date and 24-hour settings; the results are joined
        // with one space.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    public static String getDateTimeString(long unixTime, int dateStyle, int timeStyle) {
        Date date = new Date(unixTime * 1000L);
        DateFormat dateFormat = null;
        // Short, medium and long use Android's context-aware formats, while full falls back to
        // java.text's default-locale FULL style.
        switch (dateStyle){
            case DATETIME_FORMAT_SHORT:
                dateFormat = android.text.format.DateFormat.getDateFormat(AppActivity.getContext());
                break;
            case DATETIME_FORMAT_MEDIUM:
                dateFormat = android.text.format.DateFormat.getMediumDateFormat(AppActivity.getContext());
                break;
            case DATETIME_FORMAT_LONG:
                dateFormat = android.text.format.DateFormat.getLongDateFormat(AppActivity.getContext());
                break;
            case DATETIME_FORMAT_FULL:
                dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
                break;
            case DATETIME_FORMAT_NONE:
                // do nothing
            default:
                // do nothing
                break;
        }
        DateFormat timeFormat = null;
        // All time styles come from java.text and follow the default locale rather than the
        // Android 24-hour setting used by the one-argument overload.
        switch (timeStyle){
            case DATETIME_FORMAT_SHORT:
                timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                break;
            case DATETIME_FORMAT_MEDIUM:
                timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                break;
            case DATETIME_FORMAT_LONG:
                timeFormat = DateFormat.getTimeInstance(DateFormat.LONG);
                break;
            case DATETIME_FORMAT_FULL:
                timeFormat = DateFormat.getTimeInstance(DateFormat.FULL);
                break;
            case DATETIME_FORMAT_NONE:
                // do nothing
            default:
                // do nothing
                break;
        }
        // When both styles are none or unknown the result is an empty string.
        StringBuilder sb = new StringBuilder();
        if (dateFormat != null) {
            sb.append(dateFormat.format(date));
        }
        if (timeFormat != null) {
            sb.append(" ").append(timeFormat.format(date));
        }
        return sb.toString();
    }

    public static void showDateTimeUI(boolean hasTime, long unixTime){
        Activity activity = Cocos2dxHelper.getActivity();
        FragmentManager fragmentManager = activity.getFragmentManager();

        // The listener's own hasTime and unixTime parameters shadow the outer ones, so native code
        // receives the values the user picked, not the starting ones.
        DateTimePickerDialogFragment fragment = DateTimePickerDialogFragment.newInstance(hasTime, unixTime, new DateTimePickerDialogFragment.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(boolean hasTime, long unixTime) {
                onDateTimeChanged(hasTime, unixTime);
            }
        });
        // "DateTimeUI" is the tag the fragment is registered under in the FragmentManager.
        fragment.show(fragmentManager, "DateTimeUI");
    }

    //--------------------------------------------------
    // Call to C++
    public static native void onDestroy();
    public static native void onDateTimeChanged(boolean hasTime, long unixTime);
}
