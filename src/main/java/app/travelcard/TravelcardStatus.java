package app.travelcard;

import app.card.error.DetailedException;
import app.card.reader.MifareCard;
import app.travelcard.util.BinaryCodec;
import java.io.Serializable;
import java.util.Arrays;

public class TravelcardStatus implements Serializable {
    public boolean present;
    public int versionNo;
    public int cardTransactionNo;
    public int operationSequenceNo;
    public int deviceId;
    public int latestEventLogNo;
    public int ticketLogAreaSectorPointer;
    public final int[] ticketLogRecordIndex = new int[7];
    public final DynamicMode[] travelCardSectorStatus = new DynamicMode[MifareCard.SECTOR_COUNT];
    public boolean extended;

    /**
     * Reads one block, or two when extended. Fields after cardTransactionNo exist only in the
     * two-block layout and stay 0 otherwise.
     */
    public TravelcardStatus(MifareCard card, int blockNo, boolean extended) throws DetailedException {
        this.extended = extended;
        final byte[] data = card.readBlocks(blockNo, extended ? 2 : 1, true);
        final byte rawIndicator = data[0];
        // Only indicator 5 marks the status present. Any other byte leaves present false, every
        // sector state UNDEFINED and every other field at its default.
        if (rawIndicator == (byte)(5)) {
            this.present = true;
            // Bit offsets count from the start of data[0]. The 8-bit indicator comes first, so the
            // version occupies bits 8–13.
            this.versionNo = BinaryCodec.readBits(data, 8, 6);
            for (int i = 0; i < MifareCard.SECTOR_COUNT; ++i) {
                // Forty two-bit sector states fill bits 14–93; sector 3, for example, is bits
                // 20–21. Each value selects a DynamicMode by ordinal.
                this.travelCardSectorStatus[i] = DynamicMode.values()[BinaryCodec.readBits(data, 14 + i*2, 2)];
            }
            switch (versionNo) {
                case 2:
                    // Version 2 uses an 8-bit transaction number, so each later field sits 10 bits
                    // lower than in version 3.
                    this.cardTransactionNo = BinaryCodec.readBits(data, 94, 8);
                    if (extended) {
                        this.operationSequenceNo = BinaryCodec.readBits(data, 102, 18);
                        this.deviceId = BinaryCodec.readBits(data, 120, 24);
                        this.latestEventLogNo = BinaryCodec.readBits(data, 144, 4);
                        this.ticketLogAreaSectorPointer = BinaryCodec.readBits(data, 148, 6);
                        for (int i = 0; i < 7; ++i) {
                            // Seven 4-bit indices; index 6 occupies bits 178–181.
                            this.ticketLogRecordIndex[i] = BinaryCodec.readBits(data, 154 + i*4, 4);
                        }
                    }
                    break;
                case 3:
                    // Version 3 widens the transaction number to 18 bits (94–111).
                    this.cardTransactionNo = BinaryCodec.readBits(data, 94, 18);
                    if (extended) {
                        this.operationSequenceNo = BinaryCodec.readBits(data, 112, 18);
                        this.deviceId = BinaryCodec.readBits(data, 130, 24);
                        this.latestEventLogNo = BinaryCodec.readBits(data, 154, 4);
                        this.ticketLogAreaSectorPointer = BinaryCodec.readBits(data, 158, 6);
                        for (int i = 0; i < 7; ++i) {
                            this.ticketLogRecordIndex[i] = BinaryCodec.readBits(data, 164 + i*4, 4);
                        }
                    }
                    break;
                default:
                    // An unknown version aborts the whole read, whereas a wrong indicator only
                    // yields present false.
                    throw new DetailedException("Unknown TCAS version:" + versionNo);
            }
        } else {
            this.present = false;
            Arrays.fill(this.travelCardSectorStatus, DynamicMode.UNDEFINED);
        }
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("TravelcardApplicationStatus{")
            .append("versionNo=").append(versionNo);

        // Details, including cardTransactionNo, are printed only for the extended layout.
        if (extended) {
            result.append(", cardTransactionNo=").append(cardTransactionNo)
                    .append(", deviceId=").append(deviceId)
                    .append(", operationSequenceNo=").append(operationSequenceNo)
                    .append(", latestEventLogNo=").append(latestEventLogNo)
                    .append(", ticketLogAreaSectorPointer=").append(ticketLogAreaSectorPointer)
                    .append(", ticketLogRecordIndex=").append(Arrays.toString(ticketLogRecordIndex))
                    .append(", travelCardSectorStatus=").append("[")
                    .append(0).append(":").append(travelCardSectorStatus[0].toString());
            for (int i=1; i < travelCardSectorStatus.length; ++i) {
                result.append(",").append(i).append(":").append(travelCardSectorStatus[i].toString());
            }
            result.append("]");
        }

        result.append("}");
        return result.toString();
    }
}
