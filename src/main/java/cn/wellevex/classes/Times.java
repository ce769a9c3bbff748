/*
 * Formats the current time with the default locale and time zone; getFullTimes gives the 24-hour
 * stamp used in log entries.
 */
package cn.wellevex.classes;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Times {
    public static String getFormatTimes(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getFullTimes() {
        return getFormatTimes("yyyy-MM-dd HH:mm:ss");
    }
}
