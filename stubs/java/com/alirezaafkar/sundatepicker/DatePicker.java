// Stand-in for SunDatePicker's DatePicker (com.alirezaafkar.sundatepicker): a dialog with wheels
// for a Jalali year, month and day, opened on today's date, that hands the picked date to its
// DateSetListener when confirmed.
package com.alirezaafkar.sundatepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alirezaafkar.sundatepicker.components.PersianDigits;
import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends DialogFragment {
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private int id;
    private int minYear;
    private DateSetListener listener;
    private NumberPicker yearPicker, monthPicker, dayPicker;
    private TextView dateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sundatepicker_dialog, container, false);
        dateView = view.findViewById(R.id.sundatepicker_date);
        yearPicker = view.findViewById(R.id.sundatepicker_year);
        monthPicker = view.findViewById(R.id.sundatepicker_month);
        dayPicker = view.findViewById(R.id.sundatepicker_day);

        Calendar now = Calendar.getInstance();
        int[] today = JalaliCalendar.dayNumberToJalali(JalaliCalendar.gregorianToDayNumber(
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
        int firstYear = minYear > 0 ? Math.min(minYear, today[0]) : today[0] - 100;
        String[] years = new String[today[0] - firstYear + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = PersianDigits.toPersian(String.valueOf(firstYear + i));
        }
        yearPicker.setMinValue(firstYear);
        yearPicker.setMaxValue(today[0]);
        yearPicker.setDisplayedValues(years);
        yearPicker.setValue(today[0]);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(today[1]);
        setDayRange();
        dayPicker.setValue(today[2]);
        showDate();

        NumberPicker.OnValueChangeListener changeListener = (picker, oldValue, newValue) -> {
            setDayRange();
            showDate();
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        dayPicker.setOnValueChangedListener(changeListener);

        view.findViewById(R.id.sundatepicker_done).setOnClickListener(v -> {
            int year = yearPicker.getValue(), month = monthPicker.getValue(), day = dayPicker.getValue();
            int[] gregorian = JalaliCalendar.dayNumberToGregorian(JalaliCalendar.jalaliToDayNumber(year, month, day));
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(gregorian[0], gregorian[1] - 1, gregorian[2]);
            if (listener != null) {
                listener.onDateSet(id, calendar, day, month, year, dateText(year, month, day), calendar.getTime());
            }
            dismiss();
        });
        view.findViewById(R.id.sundatepicker_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /** Limits the day wheel to the length of the chosen month. */
    private void setDayRange() {
        int length = JalaliCalendar.monthLength(yearPicker.getValue(), monthPicker.getValue());
        String[] days = new String[length];
        for (int i = 0; i < length; i++) {
            days[i] = PersianDigits.toPersian(String.valueOf(i + 1));
        }
        // Displayed values must never be shorter than the range, so they are cleared first.
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(length);
        dayPicker.setDisplayedValues(days);
    }

    private void showDate() {
        dateView.setText(PersianDigits.toPersian(dateText(yearPicker.getValue(), monthPicker.getValue(),
                dayPicker.getValue())));
    }

    private static String dateText(int year, int month, int day) {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    public static class Builder {
        private int id;
        private int minYear;

        /** Handed back to the listener, to tell pickers apart. */
        public Builder id(int id) {
            this.id = id;
            return this;
        }

        /** First Jalali year offered; the last is the current year. */
        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public DatePicker build(DateSetListener listener) {
            DatePicker picker = new DatePicker();
            picker.id = id;
            picker.minYear = minYear;
            picker.listener = listener;
            return picker;
        }
    }
}
