/*
 * Stand-in for a physical MIFARE Classic 4K card, which can't be had here: a Robolectric shadow
 * that answers the app's NFC calls from a card image file (see FakeMifareCard).
 */
package stubs.nfc;

import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import java.io.IOException;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Robolectric shadow of android.nfc.tech.MifareClassic backed by the card image that
 * {@link FakeMifareCard#toTag()} puts into the Tag. Only the card I/O is replaced; getType,
 * getSize, getSectorCount, getBlockCount, sectorToBlock, blockToSector, getBlockCountInSector
 * are the real framework code (computed from the NfcA SAK).
 * Extends ShadowBasicTagTechnology because connect/close/isConnected are declared on the
 * package-private superclass BasicTagTechnology, which Robolectric already shadows.
 */
@Implements(MifareClassic.class)
public class ShadowMifareClassicCard extends ShadowBasicTagTechnology {
  @RealObject private MifareClassic real;
  private boolean connected;
  private int authenticatedSector = -1;
  private int timeout = 618;

  private byte[] image() {
    Bundle extras = real.getTag().getTechExtras(TagTechnology.MIFARE_CLASSIC);
    return extras == null ? null : extras.getByteArray(FakeMifareCard.EXTRA_IMAGE);
  }

  @Override
  @Implementation
  protected void connect() throws IOException {
    if (image() == null) throw new TagLostException("Tag was lost (no card image in this Tag)");
    connected = true;
    authenticatedSector = -1;
  }

  @Override
  @Implementation
  protected void close() {
    connected = false;
    authenticatedSector = -1;
  }

  @Override
  @Implementation
  protected boolean isConnected() {
    return connected;
  }

  @Implementation
  protected boolean authenticateSectorWithKeyA(int sector, byte[] key) throws IOException {
    return authenticate(sector, key, 0);
  }

  @Implementation
  protected boolean authenticateSectorWithKeyB(int sector, byte[] key) throws IOException {
    return authenticate(sector, key, 10);
  }

  private boolean authenticate(int sector, byte[] key, int keyOffset) {
    if (sector < 0 || sector >= real.getSectorCount()) {
      throw new IndexOutOfBoundsException("sector out of bounds: " + sector);
    }
    checkConnected();
    int off = (real.sectorToBlock(sector) + real.getBlockCountInSector(sector) - 1) * 16 + keyOffset;
    boolean ok = key != null && Arrays.equals(key, Arrays.copyOfRange(image(), off, off + 6));
    authenticatedSector = ok ? sector : -1;
    return ok;
  }

  @Implementation
  protected byte[] readBlock(int block) throws IOException {
    if (block < 0 || block >= real.getBlockCount()) {
      throw new IndexOutOfBoundsException("block out of bounds: " + block);
    }
    checkConnected();
    int sector = real.blockToSector(block);
    if (sector != authenticatedSector) {
      authenticatedSector = -1; // a real card halts after a refused command
      throw new IOException("Transceive failed");
    }
    byte[] data = Arrays.copyOfRange(image(), block * 16, block * 16 + 16);
    if (block == real.sectorToBlock(sector) + real.getBlockCountInSector(sector) - 1) {
      Arrays.fill(data, 0, 6, (byte) 0); // like a real card: Key A always reads as zeros
    }
    return data;
  }

  @Implementation
  protected void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  @Implementation
  protected int getTimeout() {
    return timeout;
  }

  private void checkConnected() {
    if (!connected) throw new IllegalStateException("Call connect() first!");
  }
}
