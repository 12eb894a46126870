/*
 * Walks the given sectors in order, using each sector's DynamicMode from TravelcardStatus both to
 * skip sectors and to find where the dynamic record lies relative to the static one. For each
 * sector it reads the static block, checks the identifier byte, dispatches on the 6-bit version to
 * the matching decoders, and keeps the pair from the first sector that yields both records. Later
 * sectors are still read and logged but do not replace that pair, and a version other than 4, 5 or
 * 6 throws.
 */
package app.travelcard.purse;

import app.card.error.DetailedException;
import app.card.reader.MifareCard;
import app.logging.LogHelper;
import app.travelcard.CardStatus;
import app.travelcard.DynamicMode;
import app.travelcard.TravelcardInfo;
import app.travelcard.TravelcardStatus;
import app.travelcard.util.BinaryCodec;

import java.io.Serializable;
import java.util.Objects;

/**
 * Purse of the travelcard, decoded from the static and dynamic TCPU records
 * found in the given sectors. Versions 4 and 6 of the TCPU are handled.
 */
public class TravelcardPurse implements Serializable {
  /**
   * Both fields stay null until a sector yields a full static and dynamic pair, and the
   * constructor sets them together.
   */
  public DynamicTcpu dynamicTcpu;
  public StaticTcpu staticTcpu;

  /**
   * Each entry of tcpuSectors must be a valid index into travelCardSectorStatus; an empty array
   * leaves the purse with no records.
   */
  public TravelcardPurse(MifareCard card, TravelcardInfo travelcardInfo, TravelcardStatus travelcardStatus, int[] tcpuSectors)
      throws DetailedException {
    final String category = "Decode";

    for (int tcpuSector : tcpuSectors) {
      int block = card.getFirstBlock(tcpuSector);
      DynamicMode sectorStatus = travelcardStatus.travelCardSectorStatus[tcpuSector];

      if (sectorStatus.equals(DynamicMode.UNDEFINED)) {
        LogHelper.log(category, "TCPU: Skipping looking for TCPU in sector "+tcpuSector+" since TCAS has it marked as empty!");
        continue;
      }

      if (sectorStatus.equals(DynamicMode.AT2_OR_AT1_OR_AT5_DYN0)) {
        LogHelper.log(category, "TCPU: Skipping looking for TCPU in sector "+tcpuSector+" since TCAS is marked as weird AT2_OR_AT1_OR_AT5_DYN0!");
        continue;
      }

      LogHelper.log(category, "TCPU: SectorStatus is marked by TCAS as being of type "+sectorStatus.name());
      byte[] staticSectorData = card.readBlockChecked(block, true);

      if (staticSectorData[0] != (byte)0xa1) {
        LogHelper.log(category, "TCPU: Although sector " + tcpuSector + " is marked as a TCPU"
            + " by TCAS, it does not contain a valid TCPU record identifier, so skipping!");
        continue;
      }

      // The version is the 6 bits after the identifier byte, which is why both static decoders
      // start reading at bit 14.
      int tcpuRecordVersion = BinaryCodec.readBits(staticSectorData, 8, 6);

      DynamicTcpu dynamicTcpu = null;
      StaticTcpu staticTcpu = null;

      LogHelper.log(category, "TCPU (static): Decoding static part of TCPU with VersionNo=" + tcpuRecordVersion);

      switch (tcpuRecordVersion) {
        case 4: {
          StaticTcpuV4 staticTcpuV4 = new StaticTcpuV4(travelcardInfo, staticSectorData);
          LogHelper.log(category, "Static part: " + staticTcpuV4.toString());

          // read dynamic data
          if (sectorStatus.equals(DynamicMode.AT1_OR_AT5_DYN0)) {
            ++block;
          } else if (sectorStatus.equals(DynamicMode.AT1_OR_AT5_DYN1)) {
            block += 2;
          } else {
            LogHelper.log(category, "TCPU: Problematic v4 dynamic TCPU sectorstatus=" + sectorStatus);
            continue;
          }
          byte[] dynamicSectorData = card.readBlockChecked(block, true);

          DynamicTcpuV4 dynamicTcpuV4 = new DynamicTcpuV4(dynamicSectorData);
          LogHelper.log(category, "TCPU: Dynamic part=" + dynamicTcpuV4.toString());

          dynamicTcpu = dynamicTcpuV4;
          staticTcpu = staticTcpuV4;
        }
        break;

        // Both locals stay null, so the merge below changes nothing and the scan moves on.
        case 5: {
          LogHelper.log(category, "TCPU: VERSION_5 detected which is NOT currently handled!");
        }
        break;

        case 6: {
          // block itself is not advanced, so the dynamic offsets below still count from the
          // sector's first block.
          byte[] secondBlock = card.readBlockChecked(block+1, true);
          byte[] combined = new byte[32];
          System.arraycopy(staticSectorData, 0, combined, 0, 16);
          System.arraycopy(secondBlock, 0, combined, 16, 16);

          StaticTcpuV6 staticTcpuV6 = new StaticTcpuV6(combined);
          LogHelper.log(category, staticTcpuV6.toString());
          staticTcpu = staticTcpuV6;

          // read dynamic data
          if (travelcardStatus.travelCardSectorStatus[tcpuSector].equals(DynamicMode.AT1_OR_AT5_DYN0)) {
            block += 2;
          } else if (travelcardStatus.travelCardSectorStatus[tcpuSector].equals(DynamicMode.AT1_OR_AT5_DYN1)) {
            block += 5;
          } else {
            LogHelper.log(category, "TCPU: Problematic dynamic TCPU sectorstatus=" + travelcardStatus.travelCardSectorStatus[tcpuSector]);
            continue;
          }
          byte[] dynamicSectorData = card.readBlocks(block, 2, true);
          DynamicTcpuV6 dynamicTcpuV6 = new DynamicTcpuV6(dynamicSectorData);
          dynamicTcpu = dynamicTcpuV6;
          LogHelper.log(category, dynamicTcpuV6.toString());
        }
        break;

        // Throwing here aborts the whole constructor, even when an earlier sector has already
        // filled the purse.
        default:
          throw new DetailedException("Travelcard TCPU v" + tcpuRecordVersion + " handling NOT implemented!");
      } // end switch

      // The first complete pair wins; later sectors are decoded only for logging.
      if (this.dynamicTcpu == null) {
        this.dynamicTcpu = dynamicTcpu;
        this.staticTcpu = staticTcpu;
      }
    } // end for
  }

  public boolean hasDynamicTcpu() {
    return dynamicTcpu != null;
  }

  /** True if a dynamic TCPU is present and its status is not expired. */
  public boolean isActive() {
    if (!hasDynamicTcpu()) {
      return false;
    }

    return !dynamicTcpu.getStatus().equals(CardStatus.EXPIRED);
  }

  /**
   * Objects.equals makes this null-safe, so two purses without records are equal; because the
   * record classes check exact class, a v4 purse and a v6 purse are never equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (TravelcardPurse.class != obj.getClass()) {
      return false;
    }
    final TravelcardPurse other = (TravelcardPurse) obj;
    if (!Objects.equals(this.dynamicTcpu, other.dynamicTcpu)) {
      return false;
    }
    return Objects.equals(this.staticTcpu, other.staticTcpu);
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 41 * hash + Objects.hashCode(this.dynamicTcpu);
    hash = 41 * hash + Objects.hashCode(this.staticTcpu);
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("TravelcardPurse{");
    b.append("active=").append(isActive());
    b.append(", staticTCPU=").append(staticTcpu);
    b.append(", dynamicTCPU=").append(dynamicTcpu);
    b.append("}");
    return b.toString();
  }
}
