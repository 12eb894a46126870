package app.travelcard;

import app.card.error.DetailedException;
import app.card.fare.model.TransportType;
import app.card.reader.MifareCard;
import app.logging.LogHelper;
import app.travelcard.profile.PassengerClass;
import app.travelcard.util.BinaryCodec;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Travelcard Special Ticket Check-In/Check-Out
 * <p>
 * Current state of a Check-In/Check-Out journey as stored on the card, decoded from a bit stream.
 * Optional parts are present depending on the map flags at the start of the record.
 */
public class SpecialTicketCheckInCheckOut implements Serializable {
    /**
     * Format version
     */
    public int versionNo;

    /**
     * Transport operator or tariff partner Area IDentifier (AID)
     */
    public int aidOperator;

    /**
     * Product Identifier (PIX)
     */
    public int pix;

    /**
     * When set, the Check-Out fields are present
     */
    public boolean mapCheckout;

    /**
     * When set, the destination Area ID and Place fields are present
     */
    public boolean mapDestination;

    /**
     * When set, the supplement mode fields are present
     */
    public boolean mapSupplement;

    /**
     * When set, the passenger group fields are present
     */
    public boolean mapGroup;

    /**
     * Passenger class
     */
    public PassengerClass passengerClass;

    /**
     * Up to three passenger groups, present when mapGroup is set. Groups of unspecified type are skipped.
     */
    public List<TravelcardPassengerGroup> passengerGroups;

    /**
     * Sub-groups are linked with the preceding sub-group
     */
    public boolean sameGroupLinked;

    /**
     * Validation Model defines application rule used.
     */
    public ValidationModel validationModel;

    /**
     * Validation Status
     */
    public ValidationStatus validationStatus;

    /**
     * Validation Level indicates if the extended Tariff sector and “national extension” sector (or equivalent) is present
     */
    public ValidationLevel validationLevel;

    /**
     * Price
     */
    public int price;

    /**
     * Deposit
     */
    public int deposit;

    /**
     * TCPU sector pointer
     */
    public int tcpuSectorPointer;

    /**
     * TNLD sector pointer
     */
    public int tnldSectorPointer;

    /**
     * First TNLD status
     */
    public int tnldFirstStatus;

    /**
     * Second TNLD status
     */
    public int tnldSecondStatus;

    /**
     * TNLD overlap flag
     */
    public boolean tnldOverlap;

    /**
     * Journey Sequence Number
     */
    public int journeySequenceNo;

    /**
     * Origin Area IDentifier
     */
    public int journeyOriginAid;

    /**
     * Origin Place
     */
    public int journeyOriginPlace;

    /**
     * Origin Date & time
     */
    public Date journeyOriginDateTime;

    /**
     * After Co Origin Area IDentifier
     */
    public int afterCoOriginAid;

    /**
     * After Co Origin Place
     */
    public int afterCoOriginPlace;

    /**
     * After Co Origin time
     */
    public int afterCoOriginTime;

    /**
     * Furthest Area IDentifier
     */
    public int journeyFurthestAid;

    /**
     * Furthest Place
     */
    public int journeyFurthestPlace;

    /**
     * After Co Furthest Area IDentifier
     */
    public int afterCoFurthestAid;

    /**
     * After Co Furthest Place
     */
    public int afterCoFurthestPlace;

    /**
     * Destination Area IDentifier
     */
    public int journeyDestinationAid;

    /**
     * Destination Place
     */
    public int journeyDestinationPlace;

    /**
     * Last Validation Area IDentifier
     */
    public int journeyLastValidationAid;

    /**
     * Last Validation Place
     */
    public int journeyLastValidationPlace;

    /**
     * Latest Validation Time
     */
    public RelativeTime journeyLatestValidationTime;

    /**
     * Last terminal validation Identifier
     */
    public int journeyLastValidationDevice;

    /**
     * Journey discount value
     */
    public int journeyDiscountValue;

    /**
     * Journey discount counters
     */
    public int journeyDiscountCounters;

    /**
     * Highest Service Level
     */
    public int journeyHighestServiceLevel;

    /**
     * After Co Highest Service Level
     */
    public int afterCoHighestServiceLevel;

    /**
     * Highest Fare Zone/Location level value
     */
    public int journeyHighestLocationLevel;

    /**
     * After Co Highest Fare Zone/Location level value
     */
    public int afterCoHighestLocationLevel;

    /**
     * Highest Fare Set Area IDentifier
     */
    public int journeyHighestFareSetAid;

    /**
     * Highest Fare Set No value
     */
    public int journeyHighestFareSetNo;

    /**
     * After Co Highest Fare Set Area IDentifier
     */
    public int afterCoHighestFareSetAid;

    /**
     * After Co Highest Fare Set No value
     */
    public int afterCoHighestFareSetNo;

    /**
     * Anti-passback: last validator Area IDentifier
     */
    public Integer antiPassBackAid;

    /**
     * Anti-passback: last vehicle Identifier, null when zero
     */
    public Integer antiPassBackVehicleId;

    /**
     * Last Service Journey Type Area IDentifier
     */
    public int serviceJourneyTypeAid;

    /**
     * Last Service Journey Type No
     */
    public int serviceJourneyTypeId;

    /**
     * Last Transportation Mode
     */
    public TransportType transportationMode;

    /**
     * Cross Border indicator
     */
    public boolean crossBorder;

    /**
     * Supplement mode status
     */
    public int supplementStatus;

    /**
     * Supplement type
     */
    public int supplementType;

    /**
     * Supplement origin Area IDentifier
     */
    public int supplementOriginAid;

    /**
     * Supplement origin Place
     */
    public int supplementOriginPlace;

    /**
     * Supplement Last Area IDentifier
     */
    public int supplementLastAid;

    /**
     * Supplement Last Place
     */
    public int supplementLastPlace;

    /**
     * Supplement mode distance or money
     */
    public int supplementDistance;

    /**
     * Supplement mode distance or money (Before furthest point)
     */
    public int supplementDistanceBeforeFurthestPoint;

    /**
     * Supplement mode distance or money (After furthest point)
     */
    public int supplementDistanceAfterFurthestPoint;

    /**
     * Supplement still active flag
     */
    public boolean supplementStillActive;

    /**
     * Supplement before Check-Out flag
     */
    public boolean supplementBeforeCheckout;

    /**
     * After Co Supplement origin Area IDentifier
     */
    public int supplementAfterCoOriginAid;

    /**
     * After Co Supplement origin Place
     */
    public int supplementAfterCoOriginPlace;

    /**
     * After Co Supplement Last Area IDentifier
     */
    public int supplementAfterCoLastAid;

    /**
     * After Co Supplement Last Place
     */
    public int supplementAfterCoLastPlace;

    /**
     * After Co Supplement mode distance or money
     */
    public int supplementAfterCoDistance;

    /**
     * After Co Supplement mode distance or money (Before furthest point)
     */
    public int supplementAfterCoDistanceBeforeFurthestPoint;

    /**
     * After Co Supplement mode distance or money (After furthest point)
     */
    public int supplementAfterCoDistanceAfterFurthestPoint;

    /**
     * After Co Supplement still active flag
     */
    public boolean supplementAfterCoStillActive;

    /**
     * Latest control Area IDentifier
     */
    public int latestControlAid;

    /**
     * Latest control Place
     */
    public int latestControlPlace;

    /**
     * Latest control Time
     */
    public RelativeTime latestControlTime;

    /**
     * Reads six blocks starting at record and decodes them as one bit stream. The order of the
     * reads below is the record layout. Every getAndAdd(n) returns the current bit offset and
     * moves the cursor n bits on, so inserting, removing or reordering a read shifts every later
     * field. Sections guarded by a map flag are read only when that flag is set; otherwise their
     * fields keep their Java defaults (0, false or null).
     */
    public SpecialTicketCheckInCheckOut(MifareCard card, int record) throws DetailedException {
        // passengerGroups stays null when mapGroup is clear; it does not become an empty list.
        sameGroupLinked = false;
        final byte[] data = card.readBlocks(record, 6, true);

        // The first byte must be 0xc5 before anything is decoded. Both operands are bytes, so
        // signed values are compared. The message shows them sign-extended, e.g. ffffffc5.
        if (data[0] != (byte) 0xc5) {
            throw new DetailedException("TCST-CI/CO: Invalid header byte, expected " + Integer.toHexString((byte) 0xc5) + ", was " + Integer.toHexString(data[0]));
        }

        // The cursor starts at bit 8, just past the header byte.
        AtomicInteger adder = new AtomicInteger(8);
        // Fixed header: version at bit 8 (6 bits), AID at 14 (12 bits), PIX at 26 (12 bits), then
        // the four map flags from bit 38.
        versionNo = BinaryCodec.readBits(data, adder.getAndAdd(6), 6);
        aidOperator = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        pix = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        mapCheckout = BinaryCodec.readNextFlag(data, adder);
        mapDestination = BinaryCodec.readNextFlag(data, adder);
        mapSupplement = BinaryCodec.readNextFlag(data, adder);
        mapGroup = BinaryCodec.readNextFlag(data, adder);
        // Passenger class is a 2-bit index into PassengerClass by declaration order. An index past
        // the last constant throws ArrayIndexOutOfBoundsException.
        passengerClass = PassengerClass.values()[BinaryCodec.readBits(data, adder.getAndAdd(2), 2)];

        // Group section: three 14-bit slots (42 bits) plus one link flag. Without it the
        // validation model starts at bit 44; with it, at 44+42+1=87. The list may end up empty if
        // every slot is unspecified.
        if (mapGroup) {
            LogHelper.log("Decode", "TCST-CI/CO: Group map extension detected");
            passengerGroups = new ArrayList<TravelcardPassengerGroup>(3);
            for (int i = 0; i < 3; i++) {
                // The cursor advances for every slot, skipped ones included, so later fields stay
                // aligned.
                final int off = adder.getAndAdd(14);
                final TravelcardPassengerGroup group = TravelcardPassengerGroup.parse(data, off);
                // Type code 0 maps to UNSPECIFIED, and the slot is dropped together with its
                // count.
                if (!group.passengerType.category.equals(PassengerType.Category.UNSPECIFIED)) {
                    LogHelper.log("Decode", "TCST-CI/CO: SubGroup=" + group.toString());
                    passengerGroups.add(group);
                }
            }
            sameGroupLinked = BinaryCodec.readNextFlag(data, adder);
        }

        // Model and status each move the cursor by 2 bits.
        validationModel = ValidationModel.values()[BinaryCodec.readBits(data, adder.getAndAdd(2), 2)];

        validationStatus = ValidationStatus.values()[BinaryCodec.readBits(data, adder.getAndAdd(2), 2)];
        // Java evaluates arguments left to right, so extension comes from the lower bit and
        // national from the next one.
        validationLevel = new ValidationLevel(BinaryCodec.readFlag(data, adder.getAndIncrement()), BinaryCodec.readFlag(data, adder.getAndIncrement()));
        price = BinaryCodec.readBits(data, adder.getAndAdd(20), 20);
        deposit = BinaryCodec.readBits(data, adder.getAndAdd(20), 20);
        tcpuSectorPointer = BinaryCodec.readBits(data, adder.getAndAdd(6), 6);
        tnldSectorPointer = BinaryCodec.readBits(data, adder.getAndAdd(6), 6);
        tnldFirstStatus = BinaryCodec.readBits(data, adder.getAndAdd(3), 3);
        tnldSecondStatus = BinaryCodec.readBits(data, adder.getAndAdd(3), 3);
        tnldOverlap = BinaryCodec.readNextFlag(data, adder);
        journeySequenceNo = BinaryCodec.readBits(data, adder.getAndAdd(17), 17);
        journeyOriginAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        journeyOriginPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
        // The raw 24-bit value is wrapped in MinuteOffsetDate and stored as a Date.
        journeyOriginDateTime = new MinuteOffsetDate(BinaryCodec.readBits(data, adder.getAndAdd(24), 24));

        // Check-Out fields do not form one block. Each after-CO value sits right after its journey
        // counterpart, so each mapCheckout test must stay at its place in the stream. This first
        // part takes 12+14+10=36 bits.
        if (mapCheckout) {
            LogHelper.log("Decode", "TCST-CI/CO: Check-Out map extension detected");
            afterCoOriginAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            afterCoOriginPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
            afterCoOriginTime = BinaryCodec.readBits(data, adder.getAndAdd(10), 10);
        }

        journeyFurthestAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        journeyFurthestPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);

        if (mapCheckout) {
            afterCoFurthestAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            afterCoFurthestPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
        }

        // Destination AID and Place (26 bits) are present only when mapDestination is set;
        // otherwise both stay 0.
        if (mapDestination) {
            LogHelper.log("Decode", "TCST-CI/CO: Destination map extension detected");
            journeyDestinationAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            journeyDestinationPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
        }

        // The last-validation group is always present: 12+14+10+24+12+3=75 bits.
        journeyLastValidationAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        journeyLastValidationPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
        journeyLatestValidationTime = new RelativeTime(BinaryCodec.readBits(data, adder.getAndAdd(10), 10));
        journeyLastValidationDevice = BinaryCodec.readBits(data, adder.getAndAdd(24), 24);
        journeyDiscountValue = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        journeyDiscountCounters = BinaryCodec.readBits(data, adder.getAndAdd(3), 3);

        journeyHighestServiceLevel = BinaryCodec.readBits(data, adder.getAndAdd(4), 4);
        if (mapCheckout) afterCoHighestServiceLevel = BinaryCodec.readBits(data, adder.getAndAdd(4), 4);

        journeyHighestLocationLevel = BinaryCodec.readBits(data, adder.getAndAdd(4), 4);
        if (mapCheckout) afterCoHighestLocationLevel = BinaryCodec.readBits(data, adder.getAndAdd(4), 4);

        // Fare set is a 12-bit AID and a 7-bit number. When mapCheckout is set, the same 19 bits
        // follow for the after Check-Out values.
        journeyHighestFareSetAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        journeyHighestFareSetNo = BinaryCodec.readBits(data, adder.getAndAdd(7), 7);
        if (mapCheckout) {
            afterCoHighestFareSetAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            afterCoHighestFareSetNo = BinaryCodec.readBits(data, adder.getAndAdd(7), 7);
        }

        // Assigned from an int, so antiPassBackAid is never null, unlike antiPassBackVehicleId.
        antiPassBackAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        int apb_vid = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
        // A raw vehicle id of 0 is stored as null, so callers must check for null before unboxing.
        antiPassBackVehicleId = apb_vid == 0 ? null : apb_vid;
        serviceJourneyTypeAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        serviceJourneyTypeId = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
        // Transport mode is a 4-bit index (0..15) into TransportType by declaration order. A value
        // past the last constant throws ArrayIndexOutOfBoundsException, and the whole record fails
        // to decode.
        transportationMode = TransportType.values()[BinaryCodec.readBits(data, adder.getAndAdd(4), 4)];
        crossBorder = BinaryCodec.readNextFlag(data, adder);

        // Supplement section: 94 bits of fields plus two flags. Its after-CO part (88 bits plus
        // one flag) is read only when both mapSupplement and mapCheckout are set.
        if (mapSupplement) {
            LogHelper.log("Decode", "TCST-CI/CO: Supplement map extension detected");
            supplementStatus = BinaryCodec.readBits(data, adder.getAndAdd(2), 2);
            supplementType = BinaryCodec.readBits(data, adder.getAndAdd(4), 4);
            supplementOriginAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            supplementOriginPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
            supplementLastAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            supplementLastPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
            supplementDistance = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            supplementDistanceBeforeFurthestPoint = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            supplementDistanceAfterFurthestPoint = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
            supplementStillActive = BinaryCodec.readNextFlag(data, adder);
            supplementBeforeCheckout = BinaryCodec.readNextFlag(data, adder);

            if (mapCheckout) {
                supplementAfterCoOriginAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
                supplementAfterCoOriginPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
                supplementAfterCoLastAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
                supplementAfterCoLastPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
                supplementAfterCoDistance = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
                supplementAfterCoDistanceBeforeFurthestPoint = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
                supplementAfterCoDistanceAfterFurthestPoint = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
                supplementAfterCoStillActive = BinaryCodec.readNextFlag(data, adder);
            }
        }

        // Control fields always end the record (12+14+10=36 bits), so their offset depends on
        // every map flag above.
        latestControlAid = BinaryCodec.readBits(data, adder.getAndAdd(12), 12);
        latestControlPlace = BinaryCodec.readBits(data, adder.getAndAdd(14), 14);
        latestControlTime = new RelativeTime(BinaryCodec.readBits(data, adder.getAndAdd(10), 10));
    }

    /**
     * Maps record index 0..6 to the value passed as record; any other index throws. The starts are
     * not evenly spaced: 0xc0=192, 0xc6=198, 0xcc=204, 0xd3=211, 0xd9=217, 0xe0=224, 0xe6=230,
     * giving gaps of 6, 6, 7, 6, 7, 6. Each record reads six blocks from its start.
     */
    public static SpecialTicketCheckInCheckOut fetchRecord(MifareCard card, TravelcardStatus status, int recordIndex) throws DetailedException {
        switch (recordIndex) {
            case 0:
                return new SpecialTicketCheckInCheckOut(card, 0xc0);
            case 1:
                return new SpecialTicketCheckInCheckOut(card, 0xc6);
            case 2:
                return new SpecialTicketCheckInCheckOut(card, 0xcc);
            case 3:
                return new SpecialTicketCheckInCheckOut(card, 0xd3);
            case 4:
                return new SpecialTicketCheckInCheckOut(card, 0xd9);
            case 5:
                return new SpecialTicketCheckInCheckOut(card, 0xe0);
            case 6:
                return new SpecialTicketCheckInCheckOut(card, 0xe6);
            default:
                throw new DetailedException("Failed fetching TCST record " + recordIndex);
        }
    }

    @Override
    public String toString() {
        return "TravelcardSpecialTicketCheckInCheckOut{" +
                "versionNo=" + versionNo +
                ", aid/operator=" + aidOperator +
                ", pix=" + pix +
                ", mapCheckout=" + mapCheckout +
                ", mapDestination=" + mapDestination +
                ", mapSupplement=" + mapSupplement +
                ", mapGroup=" + mapGroup +
                ", passengerClass=" + passengerClass +
                ", passengerGroups=" + passengerGroups +
                ", sameGroupLinked=" + sameGroupLinked +
                ", validationModel=" + validationModel +
                ", validationStatus=" + validationStatus +
                ", validationLevel=" + validationLevel +
                ", price=" + price +
                ", deposit=" + deposit +
                ", tcpuSectorPointer=" + tcpuSectorPointer +
                ", tnldSectorPointer=" + tnldSectorPointer +
                ", tnldFirstStatus=" + tnldFirstStatus +
                ", tnldSecondStatus=" + tnldSecondStatus +
                ", tnldOverlap=" + tnldOverlap +
                ", journeySequenceNo=" + journeySequenceNo +
                ", journeyOriginAid=" + journeyOriginAid +
                ", journeyOriginPlace=" + journeyOriginPlace +
                ", journeyOriginDateTime=" + journeyOriginDateTime +
                ", afterCOOriginAID=" + afterCoOriginAid +
                ", afterCOOriginPlace=" + afterCoOriginPlace +
                ", afterCOOriginTime=" + afterCoOriginTime +
                ", journeyFurthestAID=" + journeyFurthestAid +
                ", journeyFurthestPlace=" + journeyFurthestPlace +
                ", afterCOFurthestAID=" + afterCoFurthestAid +
                ", afterCOFurthestPlace=" + afterCoFurthestPlace +
                ", journeyDestinationAID=" + journeyDestinationAid +
                ", journeyDestinationPlace=" + journeyDestinationPlace +
                ", journeyLastValidationAID=" + journeyLastValidationAid +
                ", journeyLastValidationPlace=" + journeyLastValidationPlace +
                ", journeyLatestValidationTime=" + journeyLatestValidationTime +
                ", journeyLastValidationDevice=" + journeyLastValidationDevice +
                ", journeyDiscountValue=" + journeyDiscountValue +
                ", journeyDiscountCounters=" + journeyDiscountCounters +
                ", journeyHighestServiceLevel=" + journeyHighestServiceLevel +
                ", afterCoHighestServiceLevel=" + afterCoHighestServiceLevel +
                ", journeyHighestLocationLevel=" + journeyHighestLocationLevel +
                ", afterCoHighestLocationLevel=" + afterCoHighestLocationLevel +
                ", journeyHighestFareSetAid=" + journeyHighestFareSetAid +
                ", journeyHighestFareSetNo=" + journeyHighestFareSetNo +
                ", afterCoHighestFareSetAid=" + afterCoHighestFareSetAid +
                ", afterCoHighestFareSetNo=" + afterCoHighestFareSetNo +
                ", antiPassBackAid=" + antiPassBackAid +
                ", antiPassBackVehicleId=" + antiPassBackVehicleId +
                ", serviceJourneyTypeAid=" + serviceJourneyTypeAid +
                ", serviceJourneyTypeId=" + serviceJourneyTypeId +
                ", transportationMode=" + transportationMode +
                ", crossBorder=" + crossBorder +
                ", supplementStatus=" + supplementStatus +
                ", supplementType=" + supplementType +
                ", supplementOriginAid=" + supplementOriginAid +
                ", supplementOriginPlace=" + supplementOriginPlace +
                ", supplementLastAid=" + supplementLastAid +
                ", supplementLastPlace=" + supplementLastPlace +
                ", supplementDistance=" + supplementDistance +
                ", supplementDistanceBeforeFurthestPoint=" + supplementDistanceBeforeFurthestPoint +
                ", supplementDistanceAfterFurthestPoint=" + supplementDistanceAfterFurthestPoint +
                ", supplementStillActive=" + supplementStillActive +
                ", supplementBeforeCheckout=" + supplementBeforeCheckout +
                ", supplementAfterCoOriginAid=" + supplementAfterCoOriginAid +
                ", supplementAfterCoOriginPlace=" + supplementAfterCoOriginPlace +
                ", supplementAfterCoLastAid=" + supplementAfterCoLastAid +
                ", supplementAfterCoLastPlace=" + supplementAfterCoLastPlace +
                ", supplementAfterCoDistance=" + supplementAfterCoDistance +
                ", supplementAfterCoDistanceBeforeFurthestPoint=" + supplementAfterCoDistanceBeforeFurthestPoint +
                ", supplementAfterCoDistanceAfterFurthestPoint=" + supplementAfterCoDistanceAfterFurthestPoint +
                ", supplementAfterCoStillActive=" + supplementAfterCoStillActive +
                ", latestControlAID=" + latestControlAid +
                ", latestControlPlace=" + latestControlPlace +
                ", latestControlTime=" + latestControlTime +
                '}';
    }
}
