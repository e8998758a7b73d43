package com.prilevel.androidtools.holder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.prilevel.androidtools.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one instant in a Calendar. Serialized and parcelled forms differ: the Parcel keeps only
 * the millisecond timestamp, so any time zone set on the Calendar is lost and rebuilt from the
 * device default.
 */
public class DateTimeHolder implements Serializable, Parcelable {

    /// --- Constants ---
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * LLLL is the stand-alone month name, so this gives e.g. "March 5" under an English locale.
     */
    public static final String DATE_FORMATTED_FORMAT = "LLLL d";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String TIME_LONG_FORMAT = "H:mm:ss";

    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";


    /// --- Variables ---
    private Calendar calendar;

    public Calendar getCalendar() {
        return calendar;
    }

    /// --- Constructors ---

    /**
     * Constructor
     */
    protected DateTimeHolder(Parcel in) {
        // Reads the single long written by writeToParcel; the two must stay in step.
        this(in.readLong());
    }

    /**
     * Constructor
     */
    public DateTimeHolder() {
        this(new Date());
    }

    /**
     * Constructor
     * @param calendar Calendar
     */
    public DateTimeHolder(Calendar calendar) {
        // Stores the given Calendar itself, so add and set here also change the caller's Calendar.
        this.calendar = calendar;
    }

    /**
     * Constructor
     * @param date Date
     */
    public DateTimeHolder(Date date) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
    }

    /**
     * Constructor
     * @param timestamp Timestamp (milliseconds)
     */
    public DateTimeHolder(long timestamp) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
    }

    /**
     * Contructor
     * @param dateTime DateTimeHolder
     */
    public DateTimeHolder(DateTimeHolder dateTime) {
        // Goes through the timestamp, so the copy gets its own Calendar and later changes do not
        // reach the source.
        this(dateTime.getTimestamp());
    }

    /**
     * Constructor
     * @param year Year
     * @param month Month
     * @param dayOfMonth Day
     * @param hourOfDay Hour
     * @param minute Minute
     * @param second Second
     */
    public DateTimeHolder(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
        calendar = Calendar.getInstance();
        // Month is zero-based as in Calendar, so 0 is January and 11 is December.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        // Calendar.getInstance carries the current milliseconds; clearing them makes two holders
        // built from the same fields equal.
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Constructor
     * @param year Year
     * @param month Month
     * @param dayOfMonth Day
     * @param hourOfDay Hour
     * @param minute Minute
     */
    public DateTimeHolder(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        this(year, month, dayOfMonth, hourOfDay, minute, 0);
    }

    /**
     * Constructor
     * @param year Year
     * @param month Month
     * @param dayOfMonth Day
     */
    public DateTimeHolder(int year, int month, int dayOfMonth) {
        this(year, month, dayOfMonth, 0, 0, 0);
    }


    /// --- Getters ---

    /**
     * Get timestamp (milliseconds)
     * @return Timestamp
     */
    public long getTimestamp() {
        return calendar.getTimeInMillis();
    }

    /**
     * Get date
     * @return Date
     */
    public Date getDate() {
        return calendar.getTime();
    }

    /**
     * Get date and time string
     * @param format Date and time format
     * @param utc UTC true/false
     * @return Date and time string
     */
    public String getDateTimeString(String format, boolean utc) {
        // Uses the device default locale, so month names follow the user's language. Without utc
        // the formatter uses the default time zone, not the Calendar's.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        if (utc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return sdf.format(calendar.getTime());
    }

    /**
     * Get date and time string
     * @param format Date and time format
     * @return Date and time string
     */
    public String getDateTimeString(String format) {
        return getDateTimeString(format, false);
    }

    /**
     * Get date and time string
     * @return Date and time string
     */
    public String getDateTimeString() {
        return getDateTimeString(DATE_TIME_FORMAT);
    }

    /**
     * Get formatted date string
     * @return Formatted date string
     */
    public String getDateFormattedString() {
        return getDateTimeString(DATE_FORMATTED_FORMAT);
    }

    /**
     * Get date string
     * @return Date string
     */
    public String getDateString() {
        return getDateTimeString(DATE_FORMAT);
    }

    /**
     * Get time string
     * @return Time string
     */
    public String getTimeString() {
        return getDateTimeString(TIME_FORMAT);
    }

    /**
     * Get year
     * @return Year
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Get month of year
     * @return Month of year
     */
    public int getMonthOfYear() {
        // Zero-based: January is 0.
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Get day of week
     * @return Day of week
     */
    public int getDayOfWeek() {
        // Calendar constants: Sunday is 1, Saturday is 7.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Get day of month
     * @return Day of month
     */
    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get hour of day
     * @return Hour of day
     */
    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Get minute of hour
     * @return Minute of hour
     */
    public int getMinuteOfHour() {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Get second of minute
     * @return Second of minute
     */
    public int getSecondOfMinute() {
        return calendar.get(Calendar.SECOND);
    }


    /// --- Setters ---

    /**
     * Add and return resulting value of this DateTime instance
     * @param field Field
     * @param amount Amount
     * @return Resulting DateTimeHolder
     */
    public DateTimeHolder add(int field, int amount)  {
        // Changes this instance in place and returns it for chaining. Overflow carries into larger
        // fields, e.g. adding 1 DAY_OF_MONTH to January 31 gives February 1.
        calendar.add(field, amount);
        return this;
    }

    /**
     * Set and return resulting value of this DateTime instance
     * @param field Field
     * @param value Value
     * @return Resulting DateTimeHolder
     */
    public DateTimeHolder set(int field, int value) {
        calendar.set(field, value);
        return this;
    }


    /// --- Other helper methods ---

    /**
     * Check if expired
     * @param expireTimeInMillis Expire time in milliseconds
     * @return true/false
     */
    public boolean isExpired(long expireTimeInMillis) {
        // Strict comparison: a timestamp of 1000 with expireTimeInMillis 500 is expired once now
        // is 1501, not at 1500.
        return getTimestamp() + expireTimeInMillis < System.currentTimeMillis();
    }

    /**
     * Check if expired
     * @return true/false
     */
    public boolean isExpired() {
        return isExpired(0);
    }

    /**
     * Check if today
     * @return true/false
     */
    public boolean isToday() {
        return DateUtils.isToday(getTimestamp());
    }

    /**
     * Get Today
     * @return DateTimeHolder with set date (clear hours, minutes, seconds and milliseconds)
     */
    public DateTimeHolder getToday() {
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth());
    }

    /**
     * Get begin of day (time = 00:00:00.000)
     * @return Begin of day
     */
    public DateTimeHolder getBeginOfDay() {
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth());
    }

    /**
     * Get end of day (time = 23:59:59.000)
     * @return End of day
     */
    public DateTimeHolder getEndOfDay() {
        // Ends at 23:59:59.000, so instants within the day's last second fall after this value.
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth(), 23, 59, 59);
    }

    /**
     * Get first Day of Week
     * @return First day of week
     */
    public DateTimeHolder getFirstDayOfWeek() {
        // Moves this instance's own Calendar to the locale's first weekday before building the
        // copy.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return getBeginOfDay();
    }

    /**
     * Get last Day of Week
     * @return Last day of week
     */
    public DateTimeHolder getLastDayOfWeek() {
        // Relies on getFirstDayOfWeek moving this Calendar. The add then reaches the seventh day,
        // e.g. Monday plus 6 gives Sunday.
        getFirstDayOfWeek();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        return getEndOfDay();
    }

    /**
     * Get first Day of Month
     * @return First day of month
     */
    public DateTimeHolder getFirstDayOfMonth() {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return getBeginOfDay();
    }

    /**
     * Get last day of month
     * @return Last day of month
     */
    public DateTimeHolder getLastDayOfMonth() {
        // Actual maximum follows month and leap year, e.g. 29 for February 2024 and 30 for April.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getEndOfDay();
    }

    /**
     * Get day difference between two dates
     * @param dateTime DateTimeHolder
     * @return Day difference
     */
    public long getDayDifference(DateTimeHolder dateTime) {
        // 86,400,000 ms per day. Integer division truncates toward zero, so a gap of 36 hours
        // gives 1 and -36 hours gives -1. A 23-hour day across a DST change gives 0.
        return (calendar.getTimeInMillis() - dateTime.getTimestamp()) / (24*60*60*1000);
    }

    /**
     * Get relative Time Span String
     * @param context Context
     * @param minResolution Minimal resolution
     * @param transitionResolution Transition resolution
     * @return Time Span
     */
    public String getRelativeTimeSpanString(Context context, long minResolution, int transitionResolution) {
        String timeSpan;
        long now = System.currentTimeMillis();
        // Within minResolution on either side of now, the "now" resource string is shown instead
        // of a DateUtils phrase.
        if (Math.abs(now - getTimestamp()) < minResolution) {
            timeSpan = context.getString(R.string.now_time);
        } else {
            timeSpan = DateUtils.getRelativeTimeSpanString(getTimestamp(), now, minResolution, transitionResolution).toString();
        }
        return timeSpan;
    }


    /// --- Methods for Parcelable ---

    public static final Creator<DateTimeHolder> CREATOR = new Creator<DateTimeHolder>() {
        @Override
        public DateTimeHolder createFromParcel(Parcel in) {
            return new DateTimeHolder(in);
        }

        @Override
        public DateTimeHolder[] newArray(int size) {
            return new DateTimeHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(calendar.getTimeInMillis());
    }

}
