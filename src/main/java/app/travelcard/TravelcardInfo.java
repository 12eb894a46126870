/*
 * Decodes the card information record from one checked block by pulling each field out at a fixed
 * bit offset and width. The common fields sit at the same positions in every format. The test-card
 * flag, card type and photo flag sit at positions that depend on the version: only versions 4 and
 * 5 are decoded, and any other version throws. equals and hashCode cover all eleven fields,
 * including the record index, so identical block data read from different indexes compares
 * unequal.
 */
package app.travelcard;

import app.card.error.DetailedException;
import app.card.reader.MifareCard;
import app.travelcard.util.BinaryCodec;
import app.travelcard.util.TravelcardFormat;
import app.travelcard.util.ValidityDates;
import java.io.Serializable;
import java.util.Date;

public class TravelcardInfo implements Serializable {
    /**
     * This is the block index the record was read from, and it counts in equality.
     */
    public final int recordIndex;
    /**
     * Format version
     */
    public final int versionNo;

    /**
     * Card provider identification
     */
    public final int cardProvider;

    /**
     * Expiry date, date after which the card is no longer valid
     */
    public final Date cardExpiry;

    /**
     * Circuitry enablement flag
     */
    public CardStatus cardStatus;

    /**
     * Card serial number.
     */
    public final int cardSerial;

    /**
     * Event Log version number.
     */
    public final int eventLogVersionNo;

    /**
     * Sequence number
     */
    public final int sequenceNo;

    /**
     * Identifies the card as a test card
     */
    public final boolean isTestCard;

    /**
     * Operating mode of the card
     */
    public final CardType cardType;

    /**
     * Passenger photograph printed on the card
     */
    public final boolean isPhotoPrinted;

    /**
     * Any DetailedException from readBlockChecked propagates, and so does the one thrown for an
     * unknown version, so no partial object is ever returned.
     */
    public TravelcardInfo(MifareCard card, int recordIndex) throws DetailedException {
        final byte[] tcci = card.readBlockChecked(recordIndex, true);
        this.recordIndex = recordIndex;
        // Each field starts where the previous one ends: 16+6=22, 22+12=34, 34+14=48, 48+8=56,
        // 56+16=72 and 72+6=78, so sequenceNo covers bits 78 to 81. The first 16 bits are not
        // decoded.
        this.versionNo = BinaryCodec.readBits(tcci, 16, 6);
        this.cardProvider = BinaryCodec.readBits(tcci, 22, 12);
        // The raw 14-bit value is turned into a Date by ValidityDates.getExpiryDate.
        this.cardExpiry = ValidityDates.getExpiryDate(BinaryCodec.readBits(tcci, 34, 14));
        // A status byte that CardStatus does not list becomes UNKNOWN instead of failing.
        this.cardStatus = CardStatus.fromCode(BinaryCodec.readBits(tcci, 48, 8));
        this.cardSerial = BinaryCodec.readBits(tcci, 56, 16);
        this.eventLogVersionNo = BinaryCodec.readBits(tcci, 72, 6);
        this.sequenceNo = BinaryCodec.readBits(tcci, 78, 4);

        // The layout of the remaining fields depends on the format version
        final int bitOffset;
        // Bits from 82 onward are skipped in the common part. Version 4 resumes at bit 92 and
        // version 5 at bit 97, leaving the gaps undecoded.
        switch(versionNo) {
            case 4:
                isTestCard = BinaryCodec.readFlag(tcci, 92);
                // The 2-bit value indexes CardType by ordinal, so reordering its constants would
                // change how cards decode.
                cardType = CardType.values()[BinaryCodec.readBits(tcci, 93, 2)];
                // bitOffset is the bit just after the card type: 93+2=95 here, and 98+2=100 for
                // version 5.
                bitOffset = 95;
                break;
            case 5:
                isTestCard = BinaryCodec.readFlag(tcci, 97);
                cardType = CardType.values()[BinaryCodec.readBits(tcci, 98, 2)];
                bitOffset = 100;
                break;
            default:
                throw new DetailedException("TCCI: Version unknown: " + versionNo + ", blockData: " + BinaryCodec.toHex(tcci));
        }
        // This read is shared by both versions. The final local is assigned on every path that
        // reaches it, because the default branch throws.
        isPhotoPrinted = BinaryCodec.readFlag(tcci, bitOffset);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // The exact class is compared, so a subclass instance never equals a TravelcardInfo.
        if (TravelcardInfo.class != other.getClass()) {
            return false;
        }
        final TravelcardInfo otherObj = (TravelcardInfo) other;
        if (this.versionNo != otherObj.versionNo) {
            return false;
        }
        if (!this.cardExpiry.equals(otherObj.cardExpiry)) {
            return false;
        }
        if (this.cardProvider != otherObj.cardProvider) {
            return false;
        }
        // Enum constants are compared by identity, which is enough because each constant is a
        // single instance.
        if (this.cardStatus != otherObj.cardStatus) {
            return false;
        }
        if (this.cardSerial != otherObj.cardSerial) {
            return false;
        }
        if (this.eventLogVersionNo != otherObj.eventLogVersionNo) {
            return false;
        }
        if (this.sequenceNo != otherObj.sequenceNo) {
            return false;
        }
        if (this.isTestCard != otherObj.isTestCard) {
            return false;
        }
        if (this.recordIndex != otherObj.recordIndex) {
            return false;
        }
        if (this.cardType != otherObj.cardType) {
            return false;
        }
        return this.isPhotoPrinted == otherObj.isPhotoPrinted;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals, starting from 7 with multiplier 73, so equal objects
        // get equal hashes. int overflow wraps without error.
        int result;
        result = 7;
        result = 73 * result + versionNo;
        result = 73 * result + cardExpiry.hashCode();
        result = 73 * result + cardProvider;
        result = 73 * result + cardStatus.hashCode();
        result = 73 * result + cardSerial;
        result = 73 * result + eventLogVersionNo;
        result = 73 * result + sequenceNo;
        result = 73 * result + (isTestCard ? 1 : 0);
        result = 73 * result + recordIndex;
        result = 73 * result + cardType.hashCode();
        result = 73 * result + (isPhotoPrinted ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // recordIndex and cardSerial are left out, so two unequal records can print the same text.
        return "TravelcardInfo{" +
                "versionNo=" + versionNo +
                ", eventLogVersionNo=" + eventLogVersionNo +
                ", sequenceNo=" + sequenceNo +
                ", cardType=" + cardType +
                ", cardProvider=" + cardProvider +
                ", cardExpiry=" + TravelcardFormat.formatDate(cardExpiry) +
                ", cardStatus=" + cardStatus +
                ", isTestCard=" + isTestCard +
                ", isPhotoPrinted=" + isPhotoPrinted +
                '}';
    }
}
