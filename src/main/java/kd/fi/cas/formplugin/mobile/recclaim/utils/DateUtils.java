/* Day bounds of a date: its first moment, or (end) its last second. */
package kd.fi.cas.formplugin.mobile.recclaim.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static Date getDataFormat(Date date, boolean end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        calendar.set(Calendar.MINUTE, end ? 59 : 0);
        calendar.set(Calendar.SECOND, end ? 59 : 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
