// Stand-in for the andbase library (com.andbase.library): date formatting.
package com.andbase.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats dates and shifts them by a Calendar field.
 */
public class AbDateUtil {

    /** The date in the given pattern; "" for null. */
    public static String getStringByFormat(Date date, String format) {
        return date == null ? "" : new SimpleDateFormat(format).format(date);
    }

    /** Now, in the given pattern. */
    public static String getCurrentDate(String format) {
        return getStringByFormat(new Date(), format);
    }

    /** Now moved by offset units of the Calendar field (Calendar.DATE, Calendar.YEAR, ...). */
    public static String getCurrentDateByOffset(String format, int calendarField, int offset) {
        Calendar c = Calendar.getInstance();
        c.add(calendarField, offset);
        return getStringByFormat(c.getTime(), format);
    }

    /** strDate (in format) moved by offset units of the Calendar field; null if it can't be read. */
    public static String getStringByOffset(String strDate, String format, int calendarField, int offset) {
        SimpleDateFormat f = new SimpleDateFormat(format);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(strDate));
            c.add(calendarField, offset);
            return f.format(c.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Hour of day (0-23) of the date. */
    public static int getHour(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }
}
