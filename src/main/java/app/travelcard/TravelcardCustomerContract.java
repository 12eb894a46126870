/*
 * Decodes one customer contract stored in a travel-card sector into public fields, reading
 * everything inside the constructor. The constructor reads the sector's first block and branches
 * on its header byte. For a contract header it walks a bit-packed static element of tagged
 * records, then a dynamic element whose block position comes from the sector's DynamicMode in
 * TravelcardStatus. One AtomicInteger bit offset is passed through every readBits call and through
 * nextRecordType, so each record must consume exactly its bit width, in order, for the next tag to
 * line up. An unknown record type throws DetailedException; the other header values leave every
 * field at its default.
 */
package app.travelcard;

import app.card.reader.MifareCard;
import app.logging.LogHelper;
import app.card.error.DetailedException;
import app.travelcard.profile.PassengerClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import static app.travelcard.util.BinaryCodec.readBits;
import static app.travelcard.util.BinaryCodec.readLongBits;
import static app.travelcard.util.TravelcardFormat.formatDate;
import static app.travelcard.util.TravelcardFormat.formatDateTime;

/**
 * All decoded values are mutable public fields. A field that no decoded record sets keeps its
 * declared default or the Java default (0 or null), so a zero value may simply mean the record was
 * absent.
 */
public class TravelcardCustomerContract implements Serializable {

    // Header bytes
    private static final byte TCCO = (byte) 0xE1;
    /**
     * Header byte for a slot that holds a MAC algorithm identifier instead of a contract; the
     * constructor only logs it and decodes nothing.
     */
    private static final byte DUMMY_TCCO = (byte) 0xC9;

    // Record types of the static part
    private static final int STATIC_MANDATORY_DATA = 0x89;
    /**
     * Static tags are matched only against bytes from the static element, so this value can equal
     * DYNAMIC_PERIOD_OF_VALIDITY without ambiguity.
     */
    private static final int STATIC_PERIOD_OF_VALIDITY = 0x96;
    private static final int STATIC_DISTANCE_OF_VALIDITY = 0x97;
    private static final int STATIC_VALIDITY_ZONE = 0x99;
    private static final int STATIC_ADMINISTRATIVE_CLASS_INFO = 0x9C;
    private static final int STATIC_VALIDITY_DOMAIN = 0xAB;

    // Record types of the dynamic part
    private static final int DYNAMIC_INFORMATION_WITH_TRANSACTION_NO = 0x88;
    /**
     * Meeting this tag in the dynamic element ends dynamic decoding, whatever bytes follow it.
     */
    private static final int DYNAMIC_MAC_ALGORITHM_IDENTIFIERS = 0x93;
    private static final int DYNAMIC_ADMINISTRATIVE_PRICE_INFORMATION = 0x94;
    private static final int DYNAMIC_PERIOD_OF_VALIDITY = 0x96;
    private static final int DYNAMIC_BACK_OFFICE_REQUEST = 0xA5;
    private static final int DYNAMIC_AUTO_RENEW_DATA = 0xA8;
    private static final int DYNAMIC_PRICE_ADJUSTMENT_COUNTER = 0xAC;

    /**
     * The 6-bit version from the header decides the layout of the dynamic AUTO_RENEW_DATA record,
     * where only versions 4 and 5 are accepted.
     */
    public int versionNo = 0;
    public int aid;
    public int pix;
    public int salesDevice;
    public int contractFareVersion;
    /**
     * Held in a long because the card field is 32 bits wide; it is read with readLongBits.
     */
    public long contractSerialNo;
    public long contractTransactionNo;
    /**
     * Stays UNUSED_DISABLED unless a DYNAMIC_INFORMATION_WITH_TRANSACTION_NO record is decoded.
     */
    public CardStatus status = CardStatus.UNUSED_DISABLED;
    public ProductType productFamily;
    public ValidityEndRule productTemporalValidity;
    /**
     * Both PERIOD_OF_VALIDITY records set this and validityEndDate. The dynamic part is decoded
     * after the static part, so a dynamic record overwrites the static values.
     */
    public DayOffsetDate validityStartDate;
    public DayOffsetDate validityEndDate;
    public int validityDuration;
    public int periodJourneys;
    public int backOfficeRequestId;
    public int price;
    /**
     * Set only by an AUTO_RENEW_DATA record in version 4 or 5.
     */
    public DayOffsetDate lastDate;
    /**
     * Changed only by a version-5 AUTO_RENEW_DATA record; every other path leaves DISABLED.
     */
    public EnablementStatus autoLoadStatus = EnablementStatus.DISABLED;
    public int remainingCount;
    public PassengerClass passengerClass;
    /**
     * Null unless an ADMINISTRATIVE_CLASS_INFO record was decoded; after that it holds zero to
     * three groups.
     */
    public List<TravelcardPassengerGroup> passengerSubGroups;
    public RenewalType renewMethod;
    /**
     * A TreeSet, so zones iterate in their natural order and a zone that compares equal to one
     * already stored is kept once.
     */
    public Set<ValidityZone> validityZones = new TreeSet<>();
    /**
     * Unlike the zones, domains keep card order and duplicates.
     */
    public List<ValidityDomain> validityDomains = new ArrayList<>(8);

    public TravelcardCustomerContract(MifareCard card,
                                      TravelcardStatus travelcardStatus,
                                      int sector) throws DetailedException{
        // This block number is also the start of the static element, and in DYN1 mode it is
        // advanced before the dynamic element is located.
        int block = card.getFirstBlock(sector);

        // Only the header byte of this block is examined directly; the header bit fields are read
        // from cp at bit offsets 8 to 21.
        byte[] cp = card.readBlockChecked(block, true);


        // cp[0] is a signed byte, which is why the header constants are cast to byte: 0xE1 would
        // not match as an int.
        switch (cp[0]) {
            case TCCO: {
                LogHelper.log("Decode", "TCCO record detected");
                // The offset starts at 8 to skip the header byte. getAndAdd returns the current
                // bit position and advances by the field width, so each read both locates and
                // consumes its field.
                AtomicInteger offset = new AtomicInteger(8);
                versionNo = readBits(cp, offset.getAndAdd(6), 6);
                LogHelper.log("Decode", "TCCO: VersioNo=" + versionNo);
                // Block counts are 4 bits wide, so each element spans 0 to 15 blocks.
                int staticElementBlockCount = readBits(cp, offset.getAndAdd(4), 4);
                LogHelper.log("Decode", "TCCO: Static element block count=" + staticElementBlockCount);
                int dynamicElementBlockCount = readBits(cp, offset.getAndAdd(4), 4);

                // The static element is read from the same first block, so it still begins with
                // the header. The offset therefore carries on from bit 22 instead of restarting.
                byte[] staticElement = card.readBlocks(block, staticElementBlockCount, true);
                // Blocks are 16 bytes of 8 bits. For example, 2 static blocks give 256 bits.
                int staticElementBits = staticElementBlockCount * 8 * 16;

                // The first static tag sits at bits 22 to 29, right after the two block counts.
                int tag = readBits(staticElement, offset.getAndAdd(8), 8);
                // The loop ends on a zero tag, which is either an end marker or nextRecordType
                // finding under 8 bits. It also ends when fewer than 8 bits remain after the tag
                // just consumed. Each case must read its record's exact width so that the
                // following tag is found.
                while (tag != 0 && (staticElementBits - offset.get() >= 8)) {

                    switch (tag) {
                        case STATIC_MANDATORY_DATA: {
                            LogHelper.log("Decode", "TCCO (static): MANDATORY_DATA record detected");
                            this.aid = readBits(staticElement, offset.getAndAdd(12), 12);
                            LogHelper.log("Decode", "TCCO (static): AID=" + this.aid);
                            this.pix = readBits(staticElement, offset.getAndAdd(12), 12);
                            LogHelper.log("Decode", "TCCO (static): PIX: " + this.pix);
                            // aid has at most 12 bits, so the shift fits in an int before
                            // widening. For example, aid 1 and pix 2 give 4098. The combined value
                            // is only logged.
                            long aidPix = (this.aid << 12) | this.pix;
                            LogHelper.log("Decode", "TCCO (static): PIX with AID used to deduce Producttype=" + aidPix);
                            this.salesDevice = readBits(staticElement, offset.getAndAdd(24), 24);
                            LogHelper.log("Decode", "TCCO (static): SaleDevice=" + this.salesDevice);
                            this.contractFareVersion = readBits(staticElement, offset.getAndAdd(3), 3);
                            LogHelper.log("Decode", "TCCO (static): ContractFareVersion=" + this.contractFareVersion);
                            // A MANDATORY_DATA record totals 12+12+24+3+32 = 85 bits after its
                            // tag.
                            this.contractSerialNo = readLongBits(staticElement, offset.getAndAdd(32), 32);
                            LogHelper.log("Decode", "TCCO (static): ContractSerialNo=" + this.contractSerialNo);
                            break;
                        }

                        case STATIC_VALIDITY_ZONE: {
                            // Consumes a run of consecutive zone records of 1+12+14 = 27 bits
                            // each. The run stops at the first different tag, which the outer loop
                            // then dispatches without reading another tag.
                            while (tag == STATIC_VALIDITY_ZONE) {
                                LogHelper.log("Decode", "TCCO (static): VALIDITY_ZONE record detected");
                                ValidityZone validityZone = new ValidityZone(
                                        readBits(staticElement, offset.getAndAdd(1), 1),
                                        readBits(staticElement, offset.getAndAdd(12), 12),
                                        readBits(staticElement, offset.getAndAdd(14), 14)
                                );
                                LogHelper.log("Decode, static", validityZone.toString());
                                validityZones.add(validityZone);
                                tag = nextRecordType(staticElement, offset);
                            }
                            // tag already holds the next record type
                            continue;
                        }

                        case STATIC_PERIOD_OF_VALIDITY: {
                            LogHelper.log("Decode", "TCCO (static): PERIOD_OF_VALIDITY record detected");
                            //ValidityStart:
                            int raw = readBits(staticElement, offset.getAndAdd(14), 14);
                            LogHelper.log("Decode", "raw=" + raw);
                            // The 14-bit date field goes to DayOffsetDate. The time-of-day bits
                            // that follow are added onto this same object below.
                            this.validityStartDate = new DayOffsetDate(raw);
                            // Now the remaining bits are the time:
                            int seconds = readBits(staticElement, offset.getAndAdd(5), 5) * 2;
                            int minutes = readBits(staticElement, offset.getAndAdd(6), 6);
                            int hours = readBits(staticElement, offset.getAndAdd(5), 5);
                            // The hours, minutes and seconds are added through a Calendar in the
                            // Europe/Copenhagen zone starting from the date's instant. The result
                            // is written back into the same DayOffsetDate with setTime, so the
                            // field holds date plus time.
                            Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
                            instance.setTime(this.validityStartDate);
                            instance.add(Calendar.HOUR_OF_DAY, hours);
                            instance.add(Calendar.MINUTE, minutes);
                            instance.add(Calendar.SECOND, seconds);
                            this.validityStartDate.setTime(instance.getTime().getTime());
                            LogHelper.log("Decode", "TCCO (static): ValidityStart=" + formatDateTime(this.validityStartDate));
                            //ValidityEnd:
                            this.validityEndDate = new DayOffsetDate(readBits(staticElement, offset.getAndAdd(14), 14));
                            // Now the remaining bits are the time:
                            seconds = readBits(staticElement, offset.getAndAdd(5), 5) * 2;
                            minutes = readBits(staticElement, offset.getAndAdd(6), 6);
                            hours = readBits(staticElement, offset.getAndAdd(5), 5);
                            instance = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
                            instance.setTime(this.validityEndDate);
                            instance.add(Calendar.HOUR_OF_DAY, hours);
                            instance.add(Calendar.MINUTE, minutes);
                            instance.add(Calendar.SECOND, seconds);
                            this.validityEndDate.setTime(instance.getTime().getTime());
                            LogHelper.log("Decode", "TCCO (static): ValidityEnd=" + formatDateTime(this.validityEndDate));
                            //ValidityDuration:
                            this.validityDuration = readBits(staticElement, offset.getAndAdd(8), 8);
                            LogHelper.log("Decode", "TCCO (static): ValidityDuration=" + this.validityDuration);
                            offset.addAndGet(14); // SpareBits = 14
                            this.periodJourneys = readBits(staticElement, offset.getAndAdd(8), 8);
                            LogHelper.log("Decode", "TCCO (static): PeriodJourneys=" + this.periodJourneys);
                            offset.addAndGet(16); // SpareBits = 16
                            break;
                        }

                        case STATIC_DISTANCE_OF_VALIDITY: {
                            // Each distance record is 4×26 + 12 + 12 + 6 = 134 bits. Its zones,
                            // distance, run and interchange are logged but stored in no field, yet
                            // every width must be read to keep the offset aligned for the next
                            // tag.
                            while (tag == STATIC_DISTANCE_OF_VALIDITY) {
                                LogHelper.log("Decode", "TCCO (static): DISTANCE_OF_VALIDITY record detected");
                                ValidityZone validityZone1 = new ValidityZone(
                                        0, // subtype doesn't exist for a validity zone in the distance of validity record
                                        readBits(staticElement, offset.getAndAdd(12), 12),
                                        readBits(staticElement, offset.getAndAdd(14), 14)
                                );
                                LogHelper.log("Decode, static", "journeyOriginZone: " + validityZone1.toString());
                                ValidityZone validityZone2 = new ValidityZone(
                                        0, // subtype doesn't exist for a validity zone in the distance of validity record
                                        readBits(staticElement, offset.getAndAdd(12), 12),
                                        readBits(staticElement, offset.getAndAdd(14), 14)
                                );
                                LogHelper.log("Decode, static", "journeyDestinationZone: " + validityZone2.toString());
                                int value = readBits(staticElement, offset.getAndAdd(12), 12);
                                LogHelper.log("Decode, static", "journeyDistnace: " + value);
                                value = readBits(staticElement, offset.getAndAdd(12), 12);
                                LogHelper.log("Decode, static", "journeyRun: " + value);
                                ValidityZone validityZone3 = new ValidityZone(
                                        0, // subtype doesn't exist for a validity zone in the distance of validity record
                                        readBits(staticElement, offset.getAndAdd(12), 12),
                                        readBits(staticElement, offset.getAndAdd(14), 14)
                                );
                                LogHelper.log("Decode, static", "via1Zone: " + validityZone3.toString());
                                ValidityZone validityZone4 = new ValidityZone(
                                        0, // subtype doesn't exist for a validity zone in the distance of validity record
                                        readBits(staticElement, offset.getAndAdd(12), 12),
                                        readBits(staticElement, offset.getAndAdd(14), 14)
                                );
                                LogHelper.log("Decode, static", "via2Zone: " + validityZone4.toString());
                                value = readBits(staticElement, offset.getAndAdd(6), 6);
                                LogHelper.log("Decode, static", "journeyInterchange: " + value);
                                tag = nextRecordType(staticElement, offset);
                            }
                            // tag already holds the next record type
                            continue;
                        }

                        case STATIC_VALIDITY_DOMAIN: {
                            // Each domain record is 12 + 7 = 19 bits. Consecutive records are
                            // appended in card order.
                            while (tag == STATIC_VALIDITY_DOMAIN) {
                                LogHelper.log("Decode", "TCCO (static): VALIDITY_DOMAIN record detected");
                                ValidityDomain validityDomain = new ValidityDomain(
                                        readBits(staticElement, offset.getAndAdd(12), 12),
                                        readBits(staticElement, offset.getAndAdd(7), 7)
                                );
                                LogHelper.log("Decode", "TCCO (static): " + validityDomain.toString());
                                validityDomains.add(validityDomain);
                                tag = nextRecordType(staticElement, offset);
                            }
                            // tag already holds the next record type
                            continue;
                        }

                        case STATIC_ADMINISTRATIVE_CLASS_INFO: {
                            LogHelper.log("Decode", "TCCO (static): ADMINISTRATIVE_CLASS_INFO record detected");
                            int passengerClassCode = readBits(staticElement, offset.getAndAdd(2), 2);
                            // The 2-bit code indexes PassengerClass by ordinal, so the constant
                            // order must match the card codes. A code at or beyond the number of
                            // constants throws ArrayIndexOutOfBoundsException.
                            passengerClass = PassengerClass.values()[passengerClassCode];
                            LogHelper.log("Decode", "TCCO (static): PassengerClass=" + passengerClassCode + "/" + passengerClass);
                            passengerSubGroups = new ArrayList<>(3);
                            int maxNumberOfSubGroups = 3;
                            // Exactly three 14-bit slots are always consumed, 44 bits with the
                            // class code. The offset advances by 14 before parse runs, independent
                            // of what parse reads, and slots whose category is UNSPECIFIED count
                            // as empty and are dropped.
                            for (int i = 0; i < maxNumberOfSubGroups; i++) {
                                final int fromOffset = offset.getAndAdd(14);
                                TravelcardPassengerGroup sub = TravelcardPassengerGroup.parse(staticElement, fromOffset);
                                if (!sub.passengerType.category.equals(PassengerType.Category.UNSPECIFIED)) {
                                    LogHelper.log("Decode", "TCCO (static): SubGroup=" + sub.toString());
                                    passengerSubGroups.add(sub);
                                }
                            }

                            break;
                        }

                        default:
                            // An unknown tag aborts construction, because its record length is
                            // unknown and no later tag could be located.
                            LogHelper.log("Decode", "TCCO (static): Unknown record type=" + tag + "/0x" + Integer.toHexString(tag) + "h");
                            throw new DetailedException("TCCO (static): Unknown record type=" + tag + "/0x" + Integer.toHexString(tag) + "h");
                    }

                    // Reached only after single-record cases. The multi-record cases have already
                    // read their following tag and bypass this line with continue.
                    tag = nextRecordType(staticElement, offset);
                }

                // These checks only report which condition ended the loop, and both may log.
                if (tag == 0) {
                    LogHelper.log("Decode", "TCCO: Done decoding static part since EOF marker 0x0 was met");
                }
                if (staticElementBits - offset.get() < 8) {
                    LogHelper.log("Decode", "TCCO: Done decoding static part since no more whole bytes left");
                }

                LogHelper.log("Decode", "TCCO: Dynamic element block count=" + dynamicElementBlockCount);
                // The sector's DynamicMode, taken from the status record, decides whether a
                // dynamic element is decoded and where it starts.
                final DynamicMode mode = travelcardStatus.travelCardSectorStatus[sector];
                LogHelper.log("Decode", "TCCO: Decoding dynamic part " + mode);
                // The dynamic part follows the static part; for DYN1 it follows one more dynamic part
                switch (mode) {
                    case AT1_OR_AT5_DYN1: {
                        // DYN1 skips one dynamic element first. For example, with first block 8, 2
                        // static blocks and 1 dynamic block, DYN0 reads block 10 and DYN1 reads
                        // block 11.
                        block += dynamicElementBlockCount;
                        // Fall-through
                    }
                    case AT1_OR_AT5_DYN0:
                    case AT2_OR_AT1_OR_AT5_DYN0: {
                        byte[] dynamicElement = card.readBlocks(block + staticElementBlockCount, dynamicElementBlockCount, true);
                        int dynamicElementBits = dynamicElementBlockCount * 8 * 16;
                        // The dynamic element carries no header, so the shared offset restarts at
                        // bit 0 and the first 8 bits are already a tag.
                        offset.set(0);
                        tag = nextRecordType(dynamicElement, offset);
                        dynamicLoop:
                        while (true) {
                            // A zero tag comes either from an end marker or from nextRecordType
                            // running out of bits; both end decoding here.
                            if (tag == 0) {
                                LogHelper.log("Decode", "TCCO: Done decoding dynamic part since EOF marker 0x0 was met");
                                break;
                            }
                            switch (tag) {
                                case DYNAMIC_INFORMATION_WITH_TRANSACTION_NO: {
                                    LogHelper.log("Decode", "TCCO (dynamic): DYNAMIC_INFORMATION_WITH_TRANSACTION_NO record detected");
                                    // A 12-bit transaction number, then an 8-bit status code
                                    // mapped by CardStatus.fromCode: 20 bits in total.
                                    this.contractTransactionNo = readLongBits(dynamicElement, offset.getAndAdd(12), 12);
                                    LogHelper.log("Decode", "TCCO (dynamic): ContractTransactionNo=" + this.contractTransactionNo);
                                    int statusCode = readBits(dynamicElement, offset.getAndAdd(8), 8);
                                    this.status = CardStatus.fromCode(statusCode);
                                    LogHelper.log("Decode", "TCCO (dynamic): Status=" + this.status);

                                    break;
                                }
                                case DYNAMIC_AUTO_RENEW_DATA: {
                                    LogHelper.log("Decode", "TCCO (dynamic): AUTO_RENEW_DATA record detected");
                                    int methodIndex = readBits(dynamicElement, offset.getAndAdd(1), 1);
                                    // The 1-bit index selects RenewalType by ordinal, so its first
                                    // two constants stand for codes 0 and 1.
                                    this.renewMethod = RenewalType.values()[methodIndex];
                                    LogHelper.log("Decode", "TCCO (dynamic): Renewment method=" + this.renewMethod);
                                    // The record's length depends on versionNo: 1 + 14 = 15 bits
                                    // in version 4, and 1 + 2 + 14 + 4 = 21 bits in version 5. Any
                                    // other version throws, because the position of the next tag
                                    // cannot be known.
                                    switch (this.versionNo) {
                                        case 4: {
                                            this.lastDate = new DayOffsetDate(readBits(dynamicElement, offset.getAndAdd(14), 14));
                                            LogHelper.log("Decode", "TCCO (dynamic): LastDate=" + formatDate(this.lastDate));
                                            break;
                                        }
                                        case 5: {
                                            int autoLoadStatusCode = readBits(dynamicElement, offset.getAndAdd(2), 2);
                                            // The 2-bit code indexes EnablementStatus by ordinal;
                                            // a code at or beyond the constant count throws
                                            // ArrayIndexOutOfBoundsException.
                                            autoLoadStatus = EnablementStatus.values()[autoLoadStatusCode];
                                            LogHelper.log("Decode", "TCCO (dynamic): AutoLoadStatus=" + autoLoadStatus.name());
                                            this.lastDate = new DayOffsetDate(readBits(dynamicElement, offset.getAndAdd(14), 14));
                                            LogHelper.log("Decode", "TCCO (dynamic): LastDate=" + formatDate(this.lastDate));
                                            this.remainingCount = readBits(dynamicElement, offset.getAndAdd(4), 4);
                                            LogHelper.log("Decode", "TCCO (dynamic): RemainingCount=" + this.remainingCount);
                                            break;
                                        }
                                        default: {
                                            throw new DetailedException("TCCO (dynamic): Unable to" +
                                                    " handle AUTO_RENEW_DATA record for version " + versionNo);
                                        }
                                    }
                                    break;
                                }
                                case DYNAMIC_BACK_OFFICE_REQUEST: {
                                    LogHelper.log("Decode", "TCCO (dynamic): BACK_OFFICE_REQUEST record detected");
                                    // A 4-bit field, so the id ranges from 0 to 15.
                                    this.backOfficeRequestId = readBits(dynamicElement, offset.getAndAdd(4), 4);
                                    LogHelper.log("Decode", "TCCO (dynamic): BackOfficeRequestId=" + this.backOfficeRequestId);
                                    break;
                                }
                                case DYNAMIC_PERIOD_OF_VALIDITY: {
                                    LogHelper.log("Decode", "TCCO (dynamic): PERIOD_OF_VALIDITY record detected");
                                    //ValidityStart:
                                    int raw = readBits(dynamicElement, offset.getAndAdd(14), 14);
                                    LogHelper.log("Decode", "TCCO (dynamic): ValidityStart (raw)=" + raw);
                                    this.validityStartDate = new DayOffsetDate(raw);
                                    // Now the remaining bits are the time:
                                    int seconds = readBits(dynamicElement, offset.getAndAdd(5), 5) * 2;
                                    int minutes = readBits(dynamicElement, offset.getAndAdd(6), 6);
                                    int hours = readBits(dynamicElement, offset.getAndAdd(5), 5);
                                    Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
                                    instance.setTime(this.validityStartDate);
                                    instance.add(Calendar.HOUR_OF_DAY, hours);
                                    instance.add(Calendar.MINUTE, minutes);
                                    instance.add(Calendar.SECOND, seconds);
                                    this.validityStartDate.setTime(instance.getTime().getTime());
                                    LogHelper.log("Decode", "TCCO (dynamic): ValidityStart=" + formatDateTime(this.validityStartDate));

                                    //ValidityEnd:
                                    this.validityEndDate = new DayOffsetDate(readBits(dynamicElement, offset.getAndAdd(14), 14));
                                    // Now the remaining bits are the time:
                                    seconds = readBits(dynamicElement, offset.getAndAdd(5), 5) * 2;
                                    minutes = readBits(dynamicElement, offset.getAndAdd(6), 6);
                                    hours = readBits(dynamicElement, offset.getAndAdd(5), 5);
                                    instance = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
                                    instance.setTime(this.validityEndDate);
                                    instance.add(Calendar.HOUR_OF_DAY, hours);
                                    instance.add(Calendar.MINUTE, minutes);
                                    instance.add(Calendar.SECOND, seconds);
                                    this.validityEndDate.setTime(instance.getTime().getTime());
                                    LogHelper.log("Decode", "TCCO (dynamic): ValidityEnd=" + formatDateTime(this.validityEndDate));
                                    //ValidityDuration:
                                    this.validityDuration = readBits(dynamicElement, offset.getAndAdd(8), 8);
                                    LogHelper.log("Decode", "TCCO (dynamic): ValidityDuration=" + this.validityDuration);
                                    offset.addAndGet(14); // SpareBits = 14
                                    this.periodJourneys = readBits(dynamicElement, offset.getAndAdd(8), 8);
                                    LogHelper.log("Decode", "TCCO (dynamic): PeriodJourneys=" + this.periodJourneys);
                                    offset.addAndGet(16); // SpareBits = 16
                                    break;
                                }
                                case DYNAMIC_ADMINISTRATIVE_PRICE_INFORMATION: {
                                    LogHelper.log("Decode", "TCCO (dynamic): ADMINISTRATIVE_PRICE_INFORMATION record detected");
                                    // The record is 20 + 4 + 2 = 26 bits after its tag.
                                    this.price = readBits(dynamicElement, offset.getAndAdd(20), 20);
                                    LogHelper.log("Decode", "TCCO (dynamic): Price=" + this.price);
                                    int productFamilyCode = readBits(dynamicElement, offset.getAndAdd(4), 4);
                                    this.productFamily = null;
                                    // The family is matched on ProductType.code, not on ordinal.
                                    // The field is cleared first so a missing match is detected,
                                    // and a missing match aborts construction.
                                    for (ProductType p : ProductType.values()) {
                                        if (p.code == productFamilyCode) {
                                            this.productFamily = p;
                                            LogHelper.log("Decode", "TCCO (dynamic): productFamily=" + this.productFamily);
                                            break;
                                        }
                                    }
                                    if (this.productFamily == null) {
                                        throw new DetailedException("");
                                    }
                                    int productTemporalValidityCode = readBits(dynamicElement, offset.getAndAdd(2), 2);
                                    // The 2-bit code selects ValidityEndRule by ordinal, so codes
                                    // must follow the enum's constant order.
                                    this.productTemporalValidity = ValidityEndRule.values()[productTemporalValidityCode];
                                    LogHelper.log("Decode", "TCCO (dynamic): ProductTemporalValidity=" + this.productTemporalValidity);
                                    break;
                                }
                                case DYNAMIC_PRICE_ADJUSTMENT_COUNTER: {
                                    LogHelper.log("Decode", "TCCO (static): PRICE_ADJUSTMENT_COUNTER record detected");
                                    // The 3 + 24 = 27 bits are consumed to keep alignment and are
                                    // only logged; no field keeps them.
                                    int priceAdjustmentFlagIndex = readBits(dynamicElement, offset.getAndAdd(3), 3);
                                    LogHelper.log("Decode", "PriceAdjustmentFlagIndex: " + priceAdjustmentFlagIndex);
                                    int cumulatedAmount = readBits(dynamicElement, offset.getAndAdd(24), 24);
                                    LogHelper.log("Decode", "CumulatedAmount: " + cumulatedAmount);
                                    break;
                                }
                                case DYNAMIC_MAC_ALGORITHM_IDENTIFIERS: {
                                    // Decoding of the dynamic part ends here
                                    LogHelper.log("Decode", "TCCO (dynamic): MAC_ALGORITHM_IDENTIFIERS record detected, ignoring and skipping over 3 bytes");
                                    // Leaves the dynamic loop at once. No bits after this tag are
                                    // read, and any later records are ignored.
                                    break dynamicLoop;
                                }
                                default:
                                    LogHelper.log("Decode", "TCCO (dynamic): Unknown record type=" + tag + "/0x" + Integer.toHexString(tag) + "h");
                                    // An unknown dynamic tag aborts construction for the same
                                    // reason as in the static part.
                                    throw new DetailedException("TCCO (dynamic): Unknown record type=" + tag + "/0x" + Integer.toHexString(tag) + "h");
                            }
                            // Checked after every record. For example, with one dynamic block of
                            // 128 bits, an offset of 121 leaves 7 bits, so no further tag is read.
                            if (dynamicElementBits - offset.get() < 8) {
                                LogHelper.log("Decode", "TCCO: Done decoding dynamic part since no more whole bytes left");
                                break;
                            } else {
                                LogHelper.log("Decode", "TCCO: Not done decoding dynamic part since there are " +
                                        (dynamicElementBits - offset.get()) + " bits left");
                            }
                            tag = nextRecordType(dynamicElement, offset);
                        }
                        // Exits the mode switch so the decoded dynamic fields are not touched by
                        // the default branch below.
                        break;
                    }
                    // Covers UNDEFINED. All dynamic fields keep their defaults.
                    default: {
                        LogHelper.log("Decode", "TCCO: Done decoding dynamic part since TCAS marks TCCO dynamic content as UNDEFINED");
                    }
                }


                // Ends the contract branch; the remaining header cases decode nothing.
                break;
            }
            case DUMMY_TCCO: {
                // No fields are read, so the object keeps every default.
                LogHelper.log("Decode", "TCCO record is actually a MAC algorithm identifier");
                break;
            }
            case (byte) 0x00: {
                // A zero header marks an empty slot; the object keeps every default.
                LogHelper.log("Decode", "Empty TCCO record at TCCO slot");
                break;
            }
            default: {
                // An unrecognised header is only logged, not thrown, so construction still
                // succeeds with defaults. By contrast, an unknown record type inside a contract
                // aborts.
                LogHelper.log("Decode", "TCCO: Invalid header byte " + Integer.toHexString(cp[0] & 0xFF));
            }
        }

    }

    // Reads the next 8-bit record type; returns 0 when fewer than 8 bits are left
    public final int nextRecordType(byte[] data, AtomicInteger offset) {
        // The remaining length is measured against the whole array, not an element's computed bit
        // count. The offset advances only when a tag is actually read, and the returned 0 doubles
        // as the end marker, so callers stop on either condition with one test.
        if ((data.length * 8) - offset.get() < 8) {
            return 0;
        } else {
            return readBits(data, offset.getAndAdd(8), 8);
        }
    }

    @Override
    public String toString() {
        // Dates print through DayOffsetDate's own toString. passengerSubGroups prints as null when
        // no ADMINISTRATIVE_CLASS_INFO record was decoded, because the list is created only there.
        return "TravelcardCustomerContract{" +
                "versionNo=" + versionNo +
                ", aid=" + aid +
                ", pix=" + pix +
                ", salesDevice=" + salesDevice +
                ", contractFareVersion=" + contractFareVersion +
                ", contractSerialNo=" + contractSerialNo +
                ", contractTransactionNo=" + contractTransactionNo +
                ", status=" + status +
                ", productTemporalValidity=" + productTemporalValidity +
                ", productFamily=" + productFamily +
                ", validityStartDateCompact=" + validityStartDate +
                ", validityEndDateCompact=" + validityEndDate +
                ", validityDuration=" + validityDuration +
                ", periodJourneys=" + periodJourneys +
                ", backOfficeRequestId=" + backOfficeRequestId +
                ", price=" + price +
                ", lastDate=" + lastDate +
                ", autoLoadStatus=" + autoLoadStatus +
                ", remainingCount=" + remainingCount +
                ", passengerClass=" + passengerClass +
                ", passengerSubGroups=" + passengerSubGroups +
                ", renewMethod=" + renewMethod +
                ", validityZones=" + validityZones +
                ", validityDomains=" + validityDomains +
                '}';
    }

}
