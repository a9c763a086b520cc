// Stand-in for TimeSelector (org.feezu.liuli.timeselector): date formatting helper.
package org.feezu.liuli.timeselector.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** The date in the given pattern; "" for null. */
    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}
