/*
 * Formats durations for display and computes whole seconds between two Dates.
 */
package cn.elnedor.bottle.utils;

import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private TimeUtil() {

    }

    /**
     * 秒数转时间: 不足1分钟只有秒数(如"45"), 否则"mm:ss", 满1小时"hh:mm:ss"
     */
    public static String secToTime(int time) {
        if (time < 60) {
            // Any negative input prints "0".
            return String.valueOf(Math.max(time, 0));
        }
        // Example: 3725 gives hour 1, minute 2 and second 5, printed "01:02:05"; 125 prints
        // "02:05".
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * 两个时间相差的秒数(end - start)
     */
    public static long calculateSecondsBetween(Date start, Date end) {
        // Integer division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
        return (end.getTime() - start.getTime()) / 1000;
    }
}
