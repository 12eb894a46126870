package app.travelcard;

import app.travelcard.util.ValidityDates;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A DateShort representing a number of days relative to ValidityDates.START_DATE.
 */
public class DayOffsetDate extends Date {
    public DayOffsetDate(int days) {
        super(offsetMillis(days));
    }

    /**
     * Adds whole calendar days in the JVM default time zone, so a day spanning a DST change lasts
     * 23 or 25 hours. Negative days fall before START_DATE, and 0 yields START_DATE itself.
     */
    private static long offsetMillis(int days) {
        Calendar gc = GregorianCalendar.getInstance();
        gc.setTime(ValidityDates.START_DATE);
        gc.add(Calendar.DATE, days);
        return gc.getTime().getTime();
    }

    @Override
    public String toString() {
        return "DateCompact{" + super.toString() + '}';
    }
}
