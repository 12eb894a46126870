/*
 * Reads a customer profile spread over two consecutive card blocks and keeps the decoded fields as
 * public values. The first block must start with a marker byte and carry version 2. It supplies
 * operator, status, customer number, passenger class and three passenger sub-groups, and the next
 * block supplies birth month, language and four dialogue flags. When the marker byte differs,
 * nothing further is read and every field keeps its default value, with an empty sub-group list.
 */
package app.travelcard.profile;

import app.card.reader.MifareCard;
import app.travelcard.CardStatus;
import app.travelcard.Language;
import app.travelcard.TravelcardPassengerGroup;
import app.card.error.DetailedException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static app.text.StringHelper.newBuilder;
import static app.travelcard.util.BinaryCodec.readBits;
import static app.travelcard.util.BinaryCodec.readFlag;
import static app.travelcard.util.BinaryCodec.readLongBits;

public class CustomerProfile implements Serializable {
    public long operator;
    public CardStatus status;
    public long customerNo;
    public final List<TravelcardPassengerGroup> passengerSubGroups = new ArrayList<>(3);
    public PassengerClass passengerClass;
    public Date birthdayMonth;
    public Language defaultLanguage;

    public boolean dialogueDisplayCardBalanceMode;
    public boolean dialogueBlindMode;
    public boolean dialogueWeakSightMode;
    public boolean dialogueBeginnerMode;

    public CustomerProfile(MifareCard card, int blockIndex) throws DetailedException {
        // Both blocks are addressed from the first block the card reports for blockIndex, so the
        // second read uses baseBlock + 1.
        int baseBlock = card.getFirstBlock(blockIndex);
        byte[] block = card.readBlockChecked(baseBlock, true);

        if (block[0] == 0x45) {

            int versionNo = readBits(block, 8, 6);
            // Only version 2 is accepted; any other version throws before any profile field is
            // set.
            if (versionNo != 2)
                throw new DetailedException("Invalid TCCP versionNo: " + versionNo);

            operator = readBits(block, 14, 12);
            status = CardStatus.fromCode(readBits(block, 26, 8));
            customerNo = readLongBits(block, 34, 34);
            // The 2-bit class code runs from 0 to 3 and indexes PassengerClass by ordinal, so each
            // of the four codes maps to a value.
            passengerClass = PassengerClass.values()[readBits(block, 68, 2)];

            //Sub travelgroups
            passengerSubGroups.add(TravelcardPassengerGroup.parse(block, 70));
            passengerSubGroups.add(TravelcardPassengerGroup.parse(block, 84));
            passengerSubGroups.add(TravelcardPassengerGroup.parse(block, 98));

            block = card.readBlockChecked(baseBlock + 1, true);

            // The 11-bit month count covers 0 to 2047 months from January 1900; for example, 1085
            // = 90 × 12 + 5 gives June 1990.
            int monthsOffset = readBits(block, 32, 11);
            //Calculate from 01-01-1900
            Calendar offsetDate = GregorianCalendar.getInstance();
            // Every field down to milliseconds is set, so birthdayMonth is midnight on the first
            // of the month in the default time zone.
            offsetDate.set(Calendar.YEAR, 1900);
            offsetDate.set(Calendar.MONTH, Calendar.JANUARY);
            offsetDate.set(Calendar.DAY_OF_MONTH, 1);
            offsetDate.set(Calendar.HOUR_OF_DAY, 0);
            offsetDate.set(Calendar.MINUTE, 0);
            offsetDate.set(Calendar.SECOND, 0);
            offsetDate.set(Calendar.MILLISECOND, 0);
            offsetDate.add(Calendar.MONTH, monthsOffset);

            birthdayMonth = offsetDate.getTime();
            //Language:
            int defaultLanguageInt = readBits(block, 43, 4);
            //If the defaultLanguage value is unknown we default to 0:
            if (defaultLanguageInt > 6)
                defaultLanguageInt = 0;

            // The 4-bit value can be 0 to 15; values 7 to 15 were reset to 0 above, so only 0 to 6
            // reach Language.values().
            defaultLanguage = Language.values()[defaultLanguageInt];
            // Four single-bit dialogue flags follow the language field, at bits 47 to 50.
            dialogueDisplayCardBalanceMode = readFlag(block, 47);
            dialogueBlindMode = readFlag(block, 48);
            dialogueWeakSightMode = readFlag(block, 49);
            dialogueBeginnerMode = readFlag(block, 50);
        }
    }

    @Override
    public String toString() {
        return newBuilder("TravelcardCustomerProfile{operator=")
                .append(operator).append(", status=")
                .append(status).append(", customerNo=")
                .append(customerNo).append(", passengerSubGroups=")
                .append(passengerSubGroups.toString()).append(", passengerClass=")
                .append(passengerClass).append(", birthdayMonth=")
                .append(birthdayMonth).append(", defaultLanguage=")
                .append(defaultLanguage).append(", dialogueDisplayCardBalanceMode=")
                .append(dialogueDisplayCardBalanceMode).append(", dialogueBlindMode=")
                .append(dialogueBlindMode).append(", dialogueWeakSightMode=")
                .append(dialogueWeakSightMode).append(", dialogueBeginnerMode=")
                .append(dialogueBeginnerMode).append('}').toString();
    }
}
