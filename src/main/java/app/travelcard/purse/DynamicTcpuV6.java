/*
 * Decodes a version-6 dynamic TCPU record, two card blocks long, into final fields behind
 * DynamicTcpu. It uses the version-4 offsets for every field except the auto-load status, and it
 * compares, hashes and prints the same five fields.
 */
package app.travelcard.purse;

import app.travelcard.CardStatus;
import app.travelcard.EnablementStatus;
import app.travelcard.util.BinaryCodec;

import java.io.Serializable;

public class DynamicTcpuV6 implements DynamicTcpu, Serializable {
  public final int transactionNo;
  public final int purseValue;
  public final CardStatus status;
  public final int deviceId;
  public final EnablementStatus autoLoadStatus;

  /**
   * Requires exactly 32 bytes, the two 16-byte blocks that TravelcardPurse reads with readBlocks;
   * any other length throws IllegalArgumentException before decoding starts.
   */
  public DynamicTcpuV6(byte[] data) {
    if (data.length != 32) {
      throw new IllegalArgumentException("Expected data of 32 bytes, was "+data.length);
    }

    // Offsets: 0-15 transaction number, 16-39 purse value (via readSignedBits), 40-47 status code,
    // 48-71 device id; bits 72-91 are not read.
    this.transactionNo = BinaryCodec.readBits(data, 0, 16);
    this.purseValue = BinaryCodec.readSignedBits(data, 16, 24);
    this.status = CardStatus.fromCode(BinaryCodec.readBits(data, 40, 8));
    this.deviceId = BinaryCodec.readBits(data, 48, 24);
    // Auto-load status sits at bits 92-93 here, against 72-73 in version 4; its 0-3 value is used
    // as the EnablementStatus ordinal.
    this.autoLoadStatus = EnablementStatus.values()[BinaryCodec.readBits(data, 92, 2)];
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // The exact class check keeps version-4 and version-6 records unequal.
    if (DynamicTcpuV6.class != obj.getClass()) {
      return false;
    }
    final DynamicTcpuV6 other = (DynamicTcpuV6) obj;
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
    b.append("DynamicTCPUv6{");
    b.append("transctionNo=").append(transactionNo);
    b.append(", purseValue=").append(purseValue);
    b.append(", status=").append(status);
    b.append(", deviceId=").append(deviceId);
    b.append(", autoLoadStatus=").append(autoLoadStatus);
    b.append('}');
    return b.toString();
  }
}
