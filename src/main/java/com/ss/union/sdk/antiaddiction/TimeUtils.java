package com.ss.union.sdk.antiaddiction;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The curfew of the minors' rules: no play from 22:00 to 8:00 the next morning, Beijing time.
 */
public class TimeUtils {
    private static final TimeZone BEIJING = TimeZone.getTimeZone("Asia/Shanghai");
    private static final int PLAY_START_HOUR = 8;
    private static final int PLAY_END_HOUR = 22;

    /**
     * Milliseconds from serverTimeMillis until 22:00 the same day, or 0 inside the curfew.
     */
    public static long calculateRemainingTime(long serverTimeMillis) {
        Calendar calendar = Calendar.getInstance(BEIJING);
        calendar.setTimeInMillis(serverTimeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 8 through 21 are play time; 22:00:00 sharp already counts as curfew and returns 0.
        if (hour < PLAY_START_HOUR || hour >= PLAY_END_HOUR) {
            return 0;
        }
        calendar.set(Calendar.HOUR_OF_DAY, PLAY_END_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: 21:30:00 Beijing time gives 30 minutes (1,800,000 ms), and 08:00:00 gives 14
        // hours.
        return calendar.getTimeInMillis() - serverTimeMillis;
    }
}
