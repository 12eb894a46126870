/*
 * Decodes a version-4 dynamic TCPU record from raw block bytes into final fields, exposed through
 * DynamicTcpu so TravelcardPurse can treat versions 4 and 6 alike. All decoding happens once in
 * the constructor at fixed bit offsets, and equals, hashCode and toString each cover the same five
 * fields.
 */
package app.travelcard.purse;

import app.travelcard.CardStatus;
import app.travelcard.EnablementStatus;
import app.travelcard.util.BinaryCodec;

import java.io.Serializable;

public class DynamicTcpuV4 implements DynamicTcpu, Serializable {
  public final int transactionNo;
  public final int purseValue;
  public final CardStatus status;
  public final int deviceId;
  public final EnablementStatus autoLoadStatus;

  /**
   * Layout by bit offset: 0-15 transaction number, 16-39 purse value, 40-47 status code, 48-71
   * device id, 72-73 auto-load status.
   */
  public DynamicTcpuV4(byte[] data) {
    this.transactionNo = BinaryCodec.readBits(data, 0, 16);
    // Only the purse value goes through readSignedBits; every other field is read with readBits.
    this.purseValue = BinaryCodec.readSignedBits(data, 16, 24);
    this.status = CardStatus.fromCode(BinaryCodec.readBits(data, 40, 8));
    this.deviceId = BinaryCodec.readBits(data, 48, 24);
    // The 2-bit field (0 to 3) indexes EnablementStatus by ordinal, so that enum's declaration
    // order must follow the card encoding.
    this.autoLoadStatus = EnablementStatus.values()[BinaryCodec.readBits(data, 72, 2)];
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // An exact class match is required, so a version-6 record never equals a version-4 one, even
    // with identical values.
    if (DynamicTcpuV4.class != obj.getClass()) {
      return false;
    }
    final DynamicTcpuV4 other = (DynamicTcpuV4) obj;
    if (this.transactionNo != other.transactionNo) {
      return false;
    }
    if (this.purseValue != other.purseValue) {
      return false;
    }
    if (this.status != other.status) {
      return false;
    }
    if (this.deviceId != other.deviceId) {
      return false;
    }
    return this.autoLoadStatus == other.autoLoadStatus;
  }

  @Override
  public CardStatus getStatus() {
    return status;
  }

  @Override
  public int getTransactionNo() {
    return transactionNo;
  }

  @Override
  public int getPurseValue() {
    return purseValue;
  }

  @Override
  public int hashCode() {
    int hash = 3;
    hash = 67 * hash + this.transactionNo;
    hash = 67 * hash + this.purseValue;
    hash = 67 * hash + this.status.hashCode();
    hash = 67 * hash + this.deviceId;
    hash = 67 * hash + this.autoLoadStatus.hashCode();
    return hash;
  }

  @Override
  public EnablementStatus getAutoLoadStatus() {
    return autoLoadStatus;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("DynamicTCPUv4{");
    b.append("transctionNo=").append(transactionNo);
    b.append(", purseValue=").append(purseValue);
    b.append(", status=").append(status);
    b.append(", deviceId=").append(deviceId);
    b.append(", autoLoadStatus=").append(autoLoadStatus);
    b.append('}');
    return b.toString();
  }
}
