/*
 * Holds seven on/off day flags addressed by day numbers 1 to 7, stored at indexes 0 to 6, and
 * converts them to and from a bitmask where bit i is day i+1. It iterates as seven Day values in
 * order, compares and hashes by flag contents, and parcels as a boolean array.
 */
package com.brivirel.sleeptimer.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Iterator;

public class WeekDays implements Parcelable, Iterable<WeekDays.Day> {

    private boolean[] days;

    public WeekDays(int bitmask) {
        this();
        for (int i = 0; i < 7; i++) {
            // Bits above 6 are ignored. Example: mask 5, binary 101, enables days 1 and 3.
            days[i] = (bitmask >> i & 1) == 1;
        }
    }

    public WeekDays() {
        days = new boolean[7];
    }

    public boolean isDayEnabled(int day) {
        // Days outside 1 to 7 throw ArrayIndexOutOfBoundsException.
        return days[toIndex(day)];
    }

    public void setDayEnabled(int day, boolean enabled) {
        days[toIndex(day)] = enabled;
    }

    public int toBitmask() {
        // Inverse of the bitmask constructor: days 1 and 3 on give 5.
        int bitmask = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                bitmask |= 1 << i;
            }
        }

        return bitmask;
    }

    public int countEnabled() {
        int i = 0;
        for (boolean b : days) {
            if (b) {
                i++;
            }
        }

        return i;
    }

    public int toIndex(int day) {
        return day - 1;
    }

    public int toDay(int index) {
        return index + 1;
    }

    @Override
    public Iterator<Day> iterator() {
        return new DayIterator(this);
    }

    public static class Day {
        public boolean enabled;
        public int number;
    }

    public static class DayIterator implements Iterator<Day> {
        private WeekDays days;
        private int position = -1;

        public DayIterator(WeekDays days) {
            this.days = days;
        }

        @Override
        public boolean hasNext() {
            // position starts at -1, so this stays true until position reaches 6, after seven
            // days.
            return position < (days.days.length - 1);
        }

        @Override
        public Day next() {
            return nextDay();
        }

        public Day nextDay() {
            // Past the end this returns null instead of throwing NoSuchElementException, and next
            // does the same.
            if (!hasNext()) {
                return null;
            }

            position++;
            Day day = new Day();
            day.enabled = days.days[position];
            day.number = days.toDay(position);
            return day;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            WeekDays weekDays = (WeekDays)o;
            result = Arrays.equals(days, weekDays.days);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(days);
    }

    protected WeekDays(Parcel in) {
        this.days = new boolean[7];
        // readBooleanArray needs an array of the written length, so both sides must stay at seven.
        in.readBooleanArray(this.days);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(this.days);
    }

    public static final Parcelable.Creator<WeekDays> CREATOR = new Parcelable.Creator<WeekDays>() {
        @Override
        public WeekDays createFromParcel(Parcel source) {
            return new WeekDays(source);
        }

        @Override
        public WeekDays[] newArray(int size) {
            return new WeekDays[size];
        }
    };
}
