package app.travelcard;

import app.card.reader.KeyProvider;
import app.card.reader.MifareCard;
import app.travelcard.event.EventType;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Writes travel card images in the layout CardData reads (see README): bit n of a record is bit
 * 7 - n % 8 of its byte n / 8, and a field's lowest bit comes first.
 */
public final class CardImageBuilder {
    public final byte[] image = new byte[MifareCard.BLOCK_COUNT * 16];
    private int nextEventBlock = MifareCard.getFirstBlock(CardData.EVENT_LOG_SECTORS[0]);

    /** A card with this UID and the key set's Key A in every trailer. */
    public CardImageBuilder(int uid, KeyProvider keys) {
        bytes(0, uid >>> 24, uid >>> 16, uid >>> 8, uid);
        for (int sector = 0; sector < MifareCard.SECTOR_COUNT; sector++)
            keyA(sector, keys.getKeyA(sector));
    }

    public CardImageBuilder keyA(int sector, byte[] key) {
        int trailer = MifareCard.getFirstBlock(sector) + (sector < 32 ? 3 : 15);
        System.arraycopy(key, 0, image, trailer * 16, 6);
        return this;
    }

    /** Writes value's lowest length bits from bit pos of the record starting at block. */
    public CardImageBuilder bits(int block, int pos, int length, long value) {
        for (int i = 0; i < length; i++) {
            int bit = pos + i;
            int index = block * 16 + bit / 8;
            if (((value >>> i) & 1) == 1)
                image[index] |= (byte) (0x80 >> (bit % 8));
            else
                image[index] &= (byte) ~(0x80 >> (bit % 8));
        }
        return this;
    }

    private void bytes(int offset, int... values) {
        for (int i = 0; i < values.length; i++)
            image[offset + i] = (byte) values[i];
    }

    /** Card info, version 4 with event log version 3. */
    public CardImageBuilder info(int provider, int expiryDay, CardStatus status, CardType type) {
        int b = CardData.INFO_BLOCK;
        return bits(b, 16, 6, 4).bits(b, 22, 12, provider).bits(b, 34, 14, expiryDay)
                .bits(b, 48, 8, status.code).bits(b, 72, 6, 3).bits(b, 93, 2, type.ordinal());
    }

    /** Application status, version 3, extended; the purse in sector 32 with its dynamic part 0. */
    public CardImageBuilder status(int ticketRecordIndex) {
        int b = CardData.STATUS_BLOCK;
        image[b * 16] = 5;
        bits(b, 8, 6, 3).bits(b, 14 + 32 * 2, 2, DynamicMode.AT1_OR_AT5_DYN0.ordinal());
        return bits(b, 164, 4, ticketRecordIndex);
    }

    /** Customer profile, version 2. */
    public CardImageBuilder profile(int passengerClass, int birthMonthsFrom1900, int language, boolean balanceShown) {
        int b = MifareCard.getFirstBlock(CardData.PROFILE_SECTOR);
        image[b * 16] = 0x45;
        bits(b, 8, 6, 2).bits(b, 68, 2, passengerClass);
        return bits(b + 1, 32, 11, birthMonthsFrom1900).bits(b + 1, 43, 4, language).bits(b + 1, 47, 1, balanceShown ? 1 : 0);
    }

    /** Purse (TCPU version 6) in sector 32: static part in its blocks 0-1, dynamic part in 2-3. */
    public CardImageBuilder purse(int balance, CardStatus status, EnablementStatus autoLoad, int autoLoadAmount, int minimum) {
        int b = MifareCard.getFirstBlock(CardData.TCPU_SECTORS[0]);
        image[b * 16] = (byte) 0xa1;
        bits(b, 8, 6, 6).bits(b, 70, 20, minimum).bits(b, 112, 20, autoLoadAmount);
        return bits(b + 2, 0, 16, 7).bits(b + 2, 16, 24, balance).bits(b + 2, 40, 8, status.code)
                .bits(b + 2, 92, 2, autoLoad.ordinal());
    }

    /** A check-in/check-out record (version 1) at record index 0. */
    public CardImageBuilder checkInCheckOutRecord(int aid) {
        image[0xc0 * 16] = (byte) 0xc5;
        return bits(0xc0, 8, 6, 1).bits(0xc0, 14, 12, aid);
    }

    /** The next event log entry; time is read in Copenhagen. */
    public CardImageBuilder event(EventType type, Date time, int aid, int areaId, int place, int charge) {
        int b = nextEventBlock++;
        if (MifareCard.isTrailerBlock(nextEventBlock))
            nextEventBlock++;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
        c.setTime(time);
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long days = TimeUnit.MILLISECONDS.toDays(day.getTimeInMillis() - 852073200000L + TimeUnit.HOURS.toMillis(2));
        int second = c.get(Calendar.SECOND);
        return bits(b, 8, 14, days).bits(b, 22, 5, second / 2).bits(b, 27, 6, c.get(Calendar.MINUTE))
                .bits(b, 33, 5, c.get(Calendar.HOUR_OF_DAY)).bits(b, 38, 1, second % 2).bits(b, 39, 12, aid)
                .bits(b, 51, 32, ((long) areaId << 14) | place).bits(b, 83, 6, type.code)
                .bits(b, 94, 20, charge);
    }
}
