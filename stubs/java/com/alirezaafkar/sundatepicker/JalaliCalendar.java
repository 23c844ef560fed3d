// Part of the SunDatePicker stand-in: conversion between Gregorian and Jalali (Persian solar
// hijri) dates through the Julian day number, with the Jalali leap years taken from the break
// years of the 33-year cycles.
package com.alirezaafkar.sundatepicker;

class JalaliCalendar {
    /** Jalali years at which the leap-year cycle pattern changes. */
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /** For a Jalali year: {Gregorian year in which it starts, day of March it starts on}. */
    private static int[] yearStart(int jalaliYear) {
        int gregorianYear = jalaliYear + 621;
        int leapJalali = -14;
        int previousBreak = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int currentBreak = BREAKS[i];
            jump = currentBreak - previousBreak;
            if (jalaliYear < currentBreak) {
                break;
            }
            leapJalali += jump / 33 * 8 + jump % 33 / 4;
            previousBreak = currentBreak;
        }
        int n = jalaliYear - previousBreak;
        leapJalali += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJalali++;
        }
        int leapGregorian = gregorianYear / 4 - (gregorianYear / 100 + 1) * 3 / 4 - 150;
        return new int[]{gregorianYear, 20 + leapJalali - leapGregorian};
    }

    static int gregorianToDayNumber(int year, int month, int day) {
        int d = (year + (month - 8) / 6 + 100100) * 1461 / 4 + (153 * ((month + 9) % 12) + 2) / 5
                + day - 34840408;
        return d - (year + 100100 + (month - 8) / 6) / 100 * 3 / 4 + 752;
    }

    /** {year, month, day} of the Gregorian date with the given Julian day number. */
    static int[] dayNumberToGregorian(int dayNumber) {
        int j = 4 * dayNumber + 139361631;
        j = j + (4 * dayNumber + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = j % 1461 / 4 * 5 + 308;
        int day = i % 153 / 5 + 1;
        int month = i / 153 % 12 + 1;
        int year = j / 1461 - 100100 + (8 - month) / 6;
        return new int[]{year, month, day};
    }

    static int jalaliToDayNumber(int year, int month, int day) {
        int[] start = yearStart(year);
        return gregorianToDayNumber(start[0], 3, start[1]) + (month - 1) * 31 - month / 7 * (month - 7)
                + day - 1;
    }

    /** {year, month, day} of the Jalali date with the given Julian day number. */
    static int[] dayNumberToJalali(int dayNumber) {
        int year = dayNumberToGregorian(dayNumber)[0] - 621;
        int daysIntoYear = dayNumber - jalaliToDayNumber(year, 1, 1);
        if (daysIntoYear < 0) {
            year--;
            daysIntoYear = dayNumber - jalaliToDayNumber(year, 1, 1);
        }
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        if (daysIntoYear < 186) {
            return new int[]{year, daysIntoYear / 31 + 1, daysIntoYear % 31 + 1};
        }
        daysIntoYear -= 186;
        return new int[]{year, daysIntoYear / 30 + 7, daysIntoYear % 30 + 1};
    }

    static int monthLength(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return jalaliToDayNumber(year + 1, 1, 1) - jalaliToDayNumber(year, 12, 1);
    }
}
