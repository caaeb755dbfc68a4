/*
 * Tests SakashoHelper's time helpers, its date-time formatting and its date-time picker dialog,
 * plus AlertHelper's blocking alert, with an AppActivity running. The default time zone is set to
 * UTC and the locale to en-US, so calendar parts and formatted strings are predictable. A shadow
 * replaces onDateTimeChanged and stores its arguments in static fields, so the picker test can
 * read what the native side would receive after OK.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;
import com.jaldavan.zaba.R;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS", shadows = SakashoHelperTest.ShadowCpp.class)
public class SakashoHelperTest {
    /** What C++ receives. */
    @Implements(SakashoHelper.class)
    public static class ShadowCpp {
        /**
         * Boxed, so it stays null until the callback has run.
         */
        static Boolean hasTime;
        static long unixTime;

        @Implementation
        protected static void onDateTimeChanged(boolean hasTime, long unixTime) {
            ShadowCpp.hasTime = hasTime;
            ShadowCpp.unixTime = unixTime;
        }
    }

    // 2024-02-29 13:45:30 UTC, a Thursday.
    private static final long TIME = 1709214330L;
    private AppActivity activity;

    @Before
    public void setUp() {
        // Set before the activity starts, so every calendar and formatter used below works in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void timeHelpersSplitUnixSecondsIntoCalendarParts() {
        long now = ShadowSystem.currentTimeMillis() / 1000L;
        // Allows one second of drift between the two clock reads.
        assertTrue(Math.abs(SakashoHelper.getCurrentUnixTime() - now) <= 1);
        Calendar cal = SakashoHelper.getCalendar(TIME);
        assertEquals(2024, SakashoHelper.getYearFromCalendar(cal));
        // The month is 1-based here: February gives 2, whereas Calendar.MONTH would give 1.
        assertEquals(2, SakashoHelper.getMonthFromCalendar(cal));
        assertEquals(29, SakashoHelper.getDayFromCalendar(cal));
        assertEquals(13, SakashoHelper.getHourFromCalendar(cal));
        assertEquals(45, SakashoHelper.getMinuteFromCalendar(cal));
        assertEquals(30, SakashoHelper.getSecondFromCalendar(cal));
        assertEquals(Calendar.THURSDAY, SakashoHelper.getDayOfWeekFromCalendar(cal));
        assertEquals(activity.getFilesDir().getAbsolutePath(), SakashoHelper.getAssetPath());
    }

    @Test
    public void dateTimeStringsFollowTheChosenStyles() {
        // Recent formatters put a narrow no-break space (U+202F) before AM/PM; replacing it keeps
        // the expected text plain.
        assertEquals("2/29/24 1:45 PM", SakashoHelper.getDateTimeString(TIME).replace('\u202f', ' '));
        // With style 2 for the date and 0 for the time, only the date is produced.
        assertEquals("Feb 29, 2024", SakashoHelper.getDateTimeString(TIME, 2, 0));
        // With the date style 0, the time comes out with a leading space.
        assertEquals(" 1:45:30 PM", SakashoHelper.getDateTimeString(TIME, 0, 2).replace('\u202f', ' '));
        // Style numbers out of range give an empty string rather than an error.
        assertEquals("", SakashoHelper.getDateTimeString(TIME, 9, 9));
    }

    @Test
    public void pickerOpensWithFlagAndTimeAndReportsOkToCpp() {
        SakashoHelper.showDateTimeUI(true, TIME);
        // The dialog is shown through the main looper, so it is idled before the dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox checkBox = dialog.findViewById(R.id.checkbox);
        DatePicker date = dialog.findViewById(R.id.date_picker);
        TimePicker time = dialog.findViewById(R.id.time_picker);
        assertTrue(checkBox.isChecked());
        assertEquals(29, date.getDayOfMonth());
        assertEquals(13, (int) time.getHour());

        checkBox.setChecked(false);
        // DatePicker months are 0-based, so 0 is January.
        date.updateDate(2025, 0, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecking the box sends hasTime false, while the time keeps 13:45 from TIME with its
        // seconds dropped.
        assertFalse(ShadowCpp.hasTime);
        assertEquals(1735825500L, ShadowCpp.unixTime); // 2025-01-02 13:45:00 UTC
    }

    @Test
    public void alertBlocksTheCallerUntilOk() throws Exception {
        // Calls showDialog off the main thread, because it blocks until OK is pressed.
        CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(() -> AlertHelper.showDialog("message", "title"));
        AlertDialog dialog = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper so the dialog can
        // appear.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertEquals("message", shadowOf(dialog).getMessage());
        // The caller is still blocked while the dialog is open.
        assertFalse(result.isDone());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK unblocks the caller, which returns true.
        assertTrue(result.get(5, TimeUnit.SECONDS));
    }
}
