// Stand-in for SunDatePicker's DateSetListener: receives the date picked in the dialog, as
// Jalali day, month and year and as a Gregorian Calendar and Date of the same day.
package com.alirezaafkar.sundatepicker.interfaces;

import java.util.Calendar;
import java.util.Date;

public interface DateSetListener {

    /**
     * @param id       the id given to the picker's Builder
     * @param calendar the picked day in the Gregorian calendar
     * @param day      Jalali day of the month, from 1
     * @param month    Jalali month, from 1 (Farvardin)
     * @param year     Jalali year
     * @param dateText the Jalali date as "yyyy/MM/dd"
     * @param date     the picked day as a Date
     */
    void onDateSet(int id, Calendar calendar, int day, int month, int year, String dateText, Date date);
}
