/*
 * Decodes a version-4 static TCPU record from a single 16-byte block into final fields behind
 * StaticTcpu, taking the expiry date from the card's TravelcardInfo. Decoding happens once in the
 * constructor; equals and hashCode cover all six fields, and hashCode also mixes in the version.
 */
package app.travelcard.purse;

import app.travelcard.TravelcardInfo;
import app.travelcard.util.BinaryCodec;

import java.io.Serializable;
import java.util.Date;

public class StaticTcpuV4 implements StaticTcpu, Serializable {
  public final int aid;
  public final int serialNo;
  public final Date expiry; // taken from the travelcard info, not from the TCPU data
  public final int deposit;
  public final int minimumAmount;
  public final int autoLoadAmount;

  /**
   * Bits 0-13 hold the identifier and version that TravelcardPurse checks, so fields start at bit
   * 14: aid 14-25, serial 26-49, deposit 50-69, minimum amount 70-89, auto-load amount 104-123;
   * bits 90-103 are skipped.
   */
  public StaticTcpuV4(TravelcardInfo travelcardInfo, byte[] data) {
    this.aid = BinaryCodec.readBits(data, 14, 12);
    this.serialNo = BinaryCodec.readBits(data, 26, 24);
    this.expiry = travelcardInfo.cardExpiry;
    this.deposit = BinaryCodec.readBits(data, 50, 20);
    this.minimumAmount = BinaryCodec.readBits(data, 70, 20);
    this.autoLoadAmount = BinaryCodec.readBits(data, 104, 20);
  }

  @Override
  public int getAutoLoadAmount() {
    return autoLoadAmount;
  }

  @Override
  public int getMinimumAmount() {
    return minimumAmount;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (StaticTcpuV4.class != obj.getClass()) {
      return false;
    }
    final StaticTcpuV4 other = (StaticTcpuV4) obj;
    if (this.aid != other.aid) {
      return false;
    }
    if (this.serialNo != other.serialNo) {
      return false;
    }
    if (this.deposit != other.deposit) {
      return false;
    }
    if (this.minimumAmount != other.minimumAmount) {
      return false;
    }
    // expiry must be non-null here and in hashCode, because its own equals and hashCode are called
    // on it directly.
    if (!this.expiry.equals(other.expiry)) {
      return false;
    }
    return this.autoLoadAmount == other.autoLoadAmount;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // With all other fields equal, a version-4 record and a version-6 record still hash
    // differently because of this constant.
    hash = 67 * hash + 4; // version number
    hash = 67 * hash + this.aid;
    hash = 67 * hash + this.serialNo;
    hash = 67 * hash + this.deposit;
    hash = 67 * hash + this.minimumAmount;
    hash = 67 * hash + this.expiry.hashCode();
    hash = 67 * hash + this.autoLoadAmount;
    return hash;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("StaticTCPUv4{");
    b.append("versionNo=").append(4);
    b.append(", aid=").append(aid);
    b.append(", serialNo=").append(serialNo);
    b.append(", deposit=").append(deposit);
    b.append(", minimumAmount=").append(minimumAmount);
    b.append(", expiry=").append(expiry);
    b.append(", autoLoadAmount=").append(autoLoadAmount);
    b.append('}');
    return b.toString();
  }
}
