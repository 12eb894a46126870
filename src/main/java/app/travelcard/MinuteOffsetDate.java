package app.travelcard;

import app.travelcard.util.ValidityDates;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date with a resolution of 1 minute. It calculates its time interval relative to
 * {@link ValidityDates#END_DATE}, in the Europe/Copenhagen time zone.
 */
public class MinuteOffsetDate extends Date {
    public MinuteOffsetDate(int minutes) {
        super(offsetMillis(minutes));
    }

    /**
     * Counts from END_DATE, not START_DATE. Adding minutes moves the instant by exactly
     * minutes*60000 ms, so 90 gives END_DATE plus 5,400,000 ms.
     */
    private static long offsetMillis(int minutes) {
        TimeZone tz = TimeZone.getTimeZone("Europe/Copenhagen");
        Calendar c = Calendar.getInstance(tz);
        c.setTime(ValidityDates.END_DATE);

        c.setLenient(true);
        c.add(Calendar.MINUTE, minutes);
        return c.getTimeInMillis();
    }
}
