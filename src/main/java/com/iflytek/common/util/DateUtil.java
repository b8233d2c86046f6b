/*
 * Formats and parses times with SimpleDateFormat using the default locale and time zone. It also
 * picks a random instant between two formatted times.
 */
package com.iflytek.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public final class DateUtil {
    static Calendar calendar = null;
    static {
        calendar = Calendar.getInstance();
    }

    /**
     * 按照指定格式显示当前时间
     * 
     * @param pattern
     *            ：格式
     * @return 当前时间（指定格式）
     */
    public static String formatNow(String pattern) {
        return formatTime(pattern, System.currentTimeMillis());
    }

    /**
     * 获取当前的时间：yyyy-MM-dd HH:mm:ss格式
     * 
     * @return 返回yyyy-MM-dd HH:mm:ss格式的时间
     */
    public static String getCurrentDateTime() {
        return formatTime("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }
    
    public static String getCurrentTime() {
        return formatTime("HHmmss", System.currentTimeMillis());
    }

    /**
     * Each call builds its own SimpleDateFormat, so no formatter instance is shared between calls.
     */
    public static String formatTime(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern)
                .format(new Date(timeMillis));
    }

    /**
     * 将传入的时间装换成时间戳的格式，根据传入的minWorldStr和maxWorldStr来判断随机时间的最大时间和最小时间
     * 
     * @param minWorldStr
     * @param maxWorldStr
     * @param timeFormat
     * @param rand
     * @return 获取随机最大时间和最小时间
     */
    public static final long randomTimeBetween(String minWorldStr,
            String maxWorldStr, String timeFormat, final Random rand) {
        // Returns a random millisecond time in [max(min, now), max), or -1 when max lies before
        // that lower bound.
        final Random random = (rand != null ? rand : new Random());
        long minTime = parseTime(timeFormat, minWorldStr);
        long maxTime = parseTime(timeFormat, maxWorldStr);
        final Random randomServer = (random == null ? new Random() : random);
        long baseTimeMills = System.currentTimeMillis();
        // Moves a past minimum up to now, so two past bounds give -1.
        minTime = (minTime < baseTimeMills) ? baseTimeMills : minTime;
        long timeCut = 0;
        if (maxTime < minTime) {
            return -1;
        } else if (maxTime == minTime) {
            // 差值为0时会出现nextInt()的错误
            timeCut = minTime + 1000;
        } else {
            // The remainder of nextLong by the span lies between -(span-1) and span-1, and abs
            // brings it to 0..span-1; a one-minute span gives an offset of 0..59999 ms.
            timeCut = minTime
                    + Math.abs(randomServer.nextLong() % (maxTime - minTime));
        }
        return timeCut;
    }

    /**
     * 时间戳的格式
     * 
     * @param format
     *            ：时间戳的格式
     * @param timeStamp
     *            ：要转化的时间
     * @return 返回时间戳
     */
    public static long parseTime(String format, String timeStamp) {
        // An unparseable string gives 0, the epoch, so as a minimum it is raised to now, and as a
        // maximum it makes randomTimeBetween return -1.
        long time = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            time = formatter.parse(timeStamp).getTime();
        } catch (ParseException localParseException) {

        }
        return time;
    }
}
