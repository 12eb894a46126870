/*
 * Decodes a version-6 static TCPU record spanning two blocks into final fields behind StaticTcpu.
 * Unlike version 4, the expiry is read from the record itself and converted by ValidityDates; the
 * other amounts share the version-4 offsets up to bit 89.
 */
package app.travelcard.purse;

import app.travelcard.util.BinaryCodec;
import app.travelcard.util.ValidityDates;

import java.io.Serializable;
import java.util.Date;

public class StaticTcpuV6 implements StaticTcpu, Serializable {
  public final int aid;
  public final int serialNo;
  public final int deposit;
  public final int minimumAmount;
  public final Date expiry;
  public final int autoLoadAmount;

  public StaticTcpuV6(byte[] data) {
    // TravelcardPurse builds the required 32 bytes by joining the sector's first two blocks; any
    // other length throws IllegalArgumentException.
    if (data.length != 32) {
      throw new IllegalArgumentException("Expected data of 32 bytes, was "+data.length);
    }

    // Decoding starts at bit 14, after the identifier byte and the 6-bit version that
    // TravelcardPurse has already checked.
    this.aid = BinaryCodec.readBits(data, 14, 12);
    this.serialNo = BinaryCodec.readBits(data, 26, 24);
    this.deposit = BinaryCodec.readBits(data, 50, 20);
    this.minimumAmount = BinaryCodec.readBits(data, 70, 20);
    // The 14-bit field at bits 98-111 is handed to ValidityDates.getExpiryDate; bits 90-97 are not
    // read.
    this.expiry = ValidityDates.getExpiryDate(BinaryCodec.readBits(data, 98, 14));
    // Auto-load amount occupies bits 112-131, eight bits later than in version 4, so it lies in
    // the second block.
    this.autoLoadAmount = BinaryCodec.readBits(data, 112, 20);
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
    if (StaticTcpuV6.class != obj.getClass()) {
      return false;
    }
    final StaticTcpuV6 other = (StaticTcpuV6) obj;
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
    // expiry must be non-null for equals and hashCode, which call its methods directly.
    if (!this.expiry.equals(other.expiry)) {
      return false;
    }
    return this.autoLoadAmount == other.autoLoadAmount;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 67 * hash + 6; // version number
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
    b.append("StaticTCPUv6{");
    b.append("versionNo=").append(6);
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
