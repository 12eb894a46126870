/*
 * Decodes one raw event-log record into an event whose fields, apart from charge, are final: type,
 * local timestamp, point id, AID, charge, and the block and log number it came from. The
 * constructor pulls fixed bit fields out of the record through BinaryCodec and chooses the layout
 * by log version. It builds the time from a day count past ValidityDates.START_DATE plus hour,
 * minute and second, and maps the 6-bit event code onto EventType. compareTo sorts events oldest
 * first, and equals and hashCode agree on the same four fields: time, type, point id and block
 * index.
 */
package app.travelcard.event;

import app.card.error.DetailedException;
import app.travelcard.util.TravelcardFormat;
import app.travelcard.util.ValidityDates;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static app.text.StringHelper.newBuilder;
import static app.travelcard.util.BinaryCodec.readBits;
import static app.travelcard.util.BinaryCodec.readLongBits;

/**
 *
 * All the useful information our eventlog has to give.
 *
 * Times are interpreted in the Europe/Copenhagen time zone.
 */
public class CardEvent implements Comparable, Serializable {
    public final EventType type;
    public final Date dateTime;
    public final long pointId;
    public int charge;
    public final int blockIndex;
    public final int aid;
    public final int eventLogNo;
    public final int eventCode;

    public CardEvent(
            final byte[] eventLog,
            int blockIndex,
            int eventLogNo,
            int eventLogVersionNo
            ) throws DetailedException {

        // Bit positions count from the most significant bit of byte 0, and each field is read
        // least-significant bit first, as BinaryCodec.readBits defines; the 14-bit day count
        // reaches up to 16383 days past START_DATE.
        int uniqueDay = readBits(eventLog, 8, 14);
        // The record stores seconds in 2-second steps, so a raw 10 becomes 20 seconds; version 3
        // adds back the odd second below.
        int uniqueSecond = 2 * readBits(eventLog, 22, 5);
        int uniqueMinute = readBits(eventLog, 27, 6);
        int uniqueHour = readBits(eventLog, 33, 5);
        //AID@39
        switch (eventLogVersionNo) {
            case 2:
                aid = readBits(eventLog, 39, 12);
                // The 32-bit point id is read as a long because its top bit would make an int
                // negative.
                pointId = readLongBits(eventLog, 51, 32);
                eventCode = readBits(eventLog, 83, 6);
                break;
            case 3:
                // Version 3 carries the lowest bit of the second at position 38, so a raw value of
                // 10 plus this bit set gives 21 seconds.
                uniqueSecond += readBits(eventLog, 38, 1);
                aid = readBits(eventLog, 39, 12);
                pointId = readLongBits(eventLog, 51, 32);
                eventCode = readBits(eventLog, 83, 6);
                //EventFlags
                readBits(eventLog, 89, 5);
                break;
            default:
                // Any version other than 2 or 3 aborts construction, so every event that exists
                // was decoded with one of these two layouts.
                throw new DetailedException("Unknown eventLogVersionNo: " + eventLogVersionNo);
        }
            // The 20-bit charge is unsigned here, 0 to 1048575, in the hundredths of a krone that
            // formatAmount prints; recharges are negated further down.
            charge = readBits(eventLog, 94, 20);
        // A code matching no EventType leaves the event as EMPTY instead of failing; code 0 also
        // maps to EMPTY through its own value.
        EventType type = EventType.EMPTY;
        for (EventType eventType : EventType.values())
            if (eventType.code == eventCode) {
                type = eventType;
                break;
            }
        this.type = type;


        // The day offset is added to START_DATE first, and the time of day is then added on a
        // Copenhagen calendar; for example, day 1, hour 8, minute 30 and second 20 give START_DATE
        // plus one day, then plus 8 h 30 min 20 s.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(ValidityDates.START_DATE);
        cal.add(Calendar.DAY_OF_MONTH, uniqueDay);
        Date dateTime = cal.getTime();

        cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
        cal.setTime(dateTime);
        cal.add(Calendar.HOUR_OF_DAY, uniqueHour);
        cal.add(Calendar.MINUTE, uniqueMinute);
        cal.add(Calendar.SECOND, uniqueSecond);

        //Daylight saving time adjustments for the days of the switch (Denmark)
        if (cal.get(Calendar.MONTH) == Calendar.OCTOBER) {
            switch (cal.get(Calendar.YEAR)) {
                case 2016:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 30)
                        cal.add(Calendar.HOUR, 1);
                    break;
                case 2017:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 29)
                        cal.add(Calendar.HOUR, 1);
                    break;
                case 2018:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 28)
                        cal.add(Calendar.HOUR, 1);
                    break;
                case 2019:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 27)
                        cal.add(Calendar.HOUR, 1);
                    break;
                case 2020:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 25)
                        cal.add(Calendar.HOUR, 1);
                    break;
            }
        } else if (cal.get(Calendar.MONTH) == Calendar.MARCH) {
            switch (cal.get(Calendar.YEAR)) {
                case 2016:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 27)
                        cal.add(Calendar.HOUR, -1);
                    break;
                case 2017:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 26)
                        cal.add(Calendar.HOUR, -1);
                    break;
                case 2018:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 25)
                        cal.add(Calendar.HOUR, -1);
                    break;
                case 2019:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 31)
                        cal.add(Calendar.HOUR, -1);
                    break;
                case 2020:
                    if (cal.get(Calendar.DAY_OF_MONTH) == 29)
                        cal.add(Calendar.HOUR, -1);
            }
        }

        this.dateTime = cal.getTime();

        // Negating recharges gives them the opposite sign to every other event type;
        // JourneyEventGroup.getCharge takes the absolute value where it needs the plain amount.
        if (type == EventType.RECHARGE_AUTO || type == EventType.RECHARGE_MANUAL)
            charge *= -1;

        this.blockIndex = blockIndex;
        this.eventLogNo = eventLogNo;
    }

    /**
     * Orders by date and time; events at the same instant are ordered by how far apart their blocks are.
     *
     * @param o
     *         CardEvent to compare with
     * @return negative, zero or positive (merely used as means to sort correctly)
     */
    @Override
    public int compareTo(Object o) {
        CardEvent cardEvent = (CardEvent) o;
        // Different instants sort oldest first: negating the reverse comparison gives a negative
        // result when this event is the earlier one.
        if (dateTime.getTime() != cardEvent.dateTime.getTime())
            return -cardEvent.dateTime.compareTo(dateTime);

        // At the same instant the log's write order decides: of blocks fewer than 12 apart the
        // lower comes first, of blocks further apart (the log wrapped around) the higher.
        int distance = Math.max(this.blockIndex, cardEvent.blockIndex)
                - Math.min(this.blockIndex, cardEvent.blockIndex);
        if (distance == 0)
            return 0;
        // For example, blocks 3 and 5 at the same instant put 3 first, while blocks 1 and 14
        // (distance 13) put 14 first.
        return (distance < 12) == (this.blockIndex < cardEvent.blockIndex) ? -1 : 1;
    }

    /**
     * @param o
     *         CardEvent to compare with
     * @return true if evt2 and evt1 have the same blockIndex, pointId, datetime and type.
     */
    @Override
    public boolean equals(Object o) {
        CardEvent cardEvent = (CardEvent) o;
        // Only these four fields decide equality; charge, AID, eventCode and eventLogNo are
        // ignored.
        return (cardEvent.dateTime.getTime() == this.dateTime.getTime()
                && cardEvent.type == type
                && cardEvent.pointId == pointId
                && cardEvent.blockIndex == blockIndex);
    }

    @Override
    public String toString() {
        // Charge goes through formatAmount without a plus sign, so recharges print as negative
        // amounts.
        return newBuilder("CardEvent{type=")
                .append(type).append(" (").append(eventCode).append(")")
                .append(",dateTime=").append(TravelcardFormat.DATE_TIME_SECONDS.format(dateTime))
                .append(",pointId=").append(pointId)
                .append(",charge=").append(TravelcardFormat.formatAmount(charge, false))
                .append(", eventLogNo=").append(eventLogNo)
                .append(",blockIndex=").append(blockIndex)
                .append(",deviceTransactionNo=").append(0)
                .append(",AID=").append(aid).append(" (").append(aid).append(")")
                .append('}')
                .toString();
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, multiplying by 53 at each step, so
        // equal events always hash alike.
        int hash = 53 * 7 + type.hashCode();
        hash = 53 * hash + dateTime.hashCode();
        hash = 53 * hash + (int) (this.pointId ^ (this.pointId >>> 32));
        hash = 53 * hash + this.blockIndex;
        return hash;
    }

}
