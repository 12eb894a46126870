package app.travelcard.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TravelcardFormat {
    /**
     * All formatters use the default locale and time zone.
     */
    public static final DateFormat DATE_TIME_SECONDS = new SimpleDateFormat("d.M.yyyy H:mm:ss");
    public static final DateFormat MONTH_YEAR = new SimpleDateFormat("MMM yyyy");
    public static final DateFormat DATE_TIME = new SimpleDateFormat("d.M.yyyy H:mm");
    public static final DateFormat DATE = new SimpleDateFormat("d.M.yyyy");
    public static final DateFormat TIME = new SimpleDateFormat("H:mm");

    /**
     * @param str
     * @return copy with first letter as uppercase, or an empty string for null or empty input.
     */
    public static String capitalize(final String str) {
        if (str == null || str.isEmpty())
            return "";

        // Returns the same instance when the first letter is already upper case.
        if (Character.isUpperCase(str.charAt(0)))
            return str;

        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Amount is in hundredths of a krone, decimal separator is ','.
     * @param amount
     * @param sign
     * @return
     */
    public static String formatAmount(final int amount, final boolean sign) {
        // String.format uses the default locale; replace turns a '.' separator into ','. E.g. 1234
        // with sign gives "+12,34 kr", -50 gives "-0,50 kr", and 0 gets no plus.
        return ((sign && (amount > 0))
                ? "+" + String.format("%3.2f", (float) amount / 100)
                : String.format("%3.2f", (float) amount / 100)
        ).replace('.', ',') + " kr";
    }

    /**
     * @param date
     * @return d.M.yyyy
     */
    public static String formatDate(final Date date) {
        return DATE.format(date);
    }

    /**
     * @param date
     * @return d.M.yyyy H:mm
     */
    public static String formatDateTime(final Date date) {
        return DATE_TIME.format(date);
    }

    public static String formatTime(final Date date) {
        return TIME.format(date);
    }

}
