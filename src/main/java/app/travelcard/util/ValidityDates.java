package app.travelcard.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ValidityDates {
    /**
     * Start date that card days are counted from.
     */
    public static final Date START_DATE = new Date(852073200000L); //01-01-1997 (00:00)
    /**
     * End date, 01-01-2000.
     */
    public static final Date END_DATE = new Date(946681200000L); //01-01-2000 (00:00)

    /**
     * Day 0 expires at START_DATE plus one day minus one second, the last second of that day.
     */
    public static Date getExpiryDate(final int validityDayNo) {
        Calendar expiryDate = GregorianCalendar.getInstance();
        expiryDate.setTime(START_DATE);
        //Expiry date is up and including (end of) date, where uniqueDay is up to the INSTANT the day occurs
        expiryDate.add(Calendar.DAY_OF_MONTH, validityDayNo + 1);
        expiryDate.add(Calendar.SECOND, -1);
        return expiryDate.getTime();
    }
}
