/*
 * Shows a dialog with an enable checkbox, a date picker and a time picker, seeded from a Unix time
 * in seconds, and reports the user's choice back through a serializable listener. newInstance
 * packs the flag, the seconds and the listener into the fragment arguments, and onCreateDialog
 * unpacks them, turns the seconds into a Date and builds a PickerDialog. PickerDialog splits that
 * Date into local calendar fields and fills its widgets. On OK it rebuilds a local time at zero
 * seconds and hands the flag and the seconds to the listener. Its saved-instance bundle carries
 * the current widget values, so a recreated dialog shows the user's edits.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.jaldavan.zaba.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The dialog for date picker and time picker.
 *
 */
public class DateTimePickerDialogFragment extends DialogFragment {

    static final String ARG_IS_ENABLE = "is_enable";
    static final String ARG_UNIXTIME = "unixtime";
    static final String ARG_LISTENER = "listener";
    /**
     * Values go into the argument Bundle rather than into fields so they survive the fragment
     * being recreated, which is why the listener has to be Serializable.
     */
    static DateTimePickerDialogFragment newInstance(boolean isEnable, long unixTime, OnDateTimeSetListener listener) {
        DateTimePickerDialogFragment fragment = new DateTimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ENABLE, isEnable);
        args.putLong(ARG_UNIXTIME, unixTime);
        args.putSerializable(ARG_LISTENER, listener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the checkbox state and the picked moment as whole seconds since the epoch; only the
     * OK button calls it.
     */
    public interface OnDateTimeSetListener extends Serializable {
        void onDateTimeSet(boolean isEnable, long unixTime);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        Bundle args = getArguments();
        boolean isEnable = args.getBoolean(ARG_IS_ENABLE);
        long unixtime = args.getLong(ARG_UNIXTIME);
        OnDateTimeSetListener listener = (OnDateTimeSetListener) args.getSerializable(ARG_LISTENER);
        // The arguments hold seconds but Date takes milliseconds, so 1700000000 becomes
        // 1700000000000 ms.
        Date date = new Date(unixtime * 1000L);
        return new PickerDialog(AppActivity.getContext(), isEnable, date, listener);
    }

    /**
     * The widget fields are assigned after the OK listener is created; this works because the
     * listener reads them only when the button is clicked.
     */
    static class PickerDialog extends AlertDialog {
        private static final String IS_ENABLE = "is_enable";
        private static final String YEAR = "year";
        private static final String MONTH = "month";
        private static final String DAY = "day";
        private static final String HOUR = "hour";
        private static final String MINUTE = "minute";

        private final CheckBox mCheckBox;
        private final DatePicker mDatePicker;
        private final TimePicker mTimePicker;
        private final OnDateTimeSetListener mListener;

        public PickerDialog(Context context, boolean isEnable, Date date, OnDateTimeSetListener listener) {
            super(context);

            mListener = listener;

            // Calendar.getInstance uses the device's default time zone, so these are local
            // wall-clock fields; MONTH is zero-based (January is 0), which is what DatePicker.init
            // expects.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);

            setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    boolean isEnable = mCheckBox.isChecked();
                    Calendar cal = Calendar.getInstance();
                    // Seconds are forced to 0, but the milliseconds of the fresh Calendar remain
                    // and are dropped by the integer division below, e.g. 1700000000123 ms gives
                    // 1700000000 s.
                    cal.set(
                            mDatePicker.getYear(),
                            mDatePicker.getMonth(),
                            mDatePicker.getDayOfMonth(),
                            getTimePickerHour(),
                            getTimePickerMinute(),
                            0);
                    long millis = cal.getTimeInMillis();
                    mListener.onDateTimeSet(isEnable, millis / 1000L);
                }
            });
            // The cast selects the OnClickListener overload of setButton, since a bare null would
            // be ambiguous with the Message overload; with a null listener Cancel just dismisses
            // the dialog without calling mListener.
            setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);

            LinearLayout contents = new LinearLayout(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null root, inflate attaches the layout to the LinearLayout and returns
            // that root, so the findViewById calls below search its children.
            View view = inflater.inflate(R.layout.date_time_picker_dialog, contents);
            setView(view);

            mCheckBox = view.findViewById(R.id.checkbox);
            mCheckBox.setChecked(isEnable);
            mDatePicker = view.findViewById(R.id.date_picker);
            mDatePicker.init(year, month, day, null);
            mTimePicker = view.findViewById(R.id.time_picker);
            // Only the display follows the system 12/24-hour setting; setHour and getHour always
            // use 0–23.
            mTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));

            setTimePickerHourMinute(hour, minutes);
        }

        /**
         * Saves the widgets' current values, not the constructor's values, under this class's own
         * keys added to the base bundle.
         */
        @Override
        public Bundle onSaveInstanceState() {
            Bundle b = super.onSaveInstanceState();
            b.putBoolean(IS_ENABLE, mCheckBox.isChecked());
            b.putInt(YEAR, mDatePicker.getYear());
            b.putInt(MONTH, mDatePicker.getMonth());
            b.putInt(DAY, mDatePicker.getDayOfMonth());
            b.putInt(HOUR, getTimePickerHour());
            b.putInt(MINUTE, getTimePickerMinute());
            return b;
        }

        /**
         * These values are applied after the base restore, so they are the last ones written to
         * the widgets.
         */
        @Override
        public void onRestoreInstanceState(Bundle b) {
            super.onRestoreInstanceState(b);

            final boolean isEnable = b.getBoolean(IS_ENABLE);
            final int year = b.getInt(YEAR);
            final int month = b.getInt(MONTH);
            final int day = b.getInt(DAY);
            final int hour = b.getInt(HOUR);
            final int minute = b.getInt(MINUTE);

            mCheckBox.setChecked(isEnable);
            mDatePicker.init(year, month, day, null);
            setTimePickerHourMinute(hour, minute);
        }

        /**
         * setHour and setMinute take 24-hour values even when the picker shows AM/PM.
         */
        private void setTimePickerHourMinute(int hour, int minute) {
            mTimePicker.setHour(hour);
            mTimePicker.setMinute(minute);
        }

        private int getTimePickerHour() {
            return mTimePicker.getHour();
        }

        private int getTimePickerMinute() {
            return mTimePicker.getMinute();
        }

    }

}
