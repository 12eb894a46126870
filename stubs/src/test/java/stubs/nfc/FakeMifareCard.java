/*
 * Stand-in for a physical MIFARE Classic 4K card, which can't be had here: a card image file made
 * into an NFC tag for ShadowMifareClassicCard.
 */
package stubs.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Stand-in for a physical MIFARE Classic 4K card: a 4096-byte card image, block n at offset 16 n,
 * the UID in block 0 bytes 0-3, sector trailers with Key A in bytes 0-5 and Key B in bytes 10-15.
 * {@link #toTag()} builds a real android.nfc.Tag (NfcA + MifareClassic) that carries the image in
 * its MifareClassic tech extras, where {@link ShadowMifareClassicCard} finds it.
 */
public final class FakeMifareCard {
  public static final String EXTRA_IMAGE = "stubs.nfc.mifare_image";

  public final byte[] image;

  public FakeMifareCard(byte[] image) {
    this.image = image;
  }

  public static FakeMifareCard load(String path) throws IOException {
    return new FakeMifareCard(Files.readAllBytes(Paths.get(path)));
  }

  /** A Tag as the NFC service would deliver it in EXTRA_TAG for this 4K card. */
  public Tag toTag() {
    return toTag((short) 0x18);
  }

  /** The same with another SAK, such as 0x08 for a 1K card. */
  public Tag toTag(short sak) {
    Bundle nfcA = new Bundle();
    nfcA.putShort(NfcA.EXTRA_SAK, sak); // must be a short: NfcA reads getShort("sak")
    nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x02, 0x00});
    Bundle mifare = new Bundle();
    mifare.putByteArray(EXTRA_IMAGE, image);
    // Tag.createMockTag is @hide but public in android-all; SDK 34+ signature has a trailing long cookie.
    return Tag.createMockTag(
        Arrays.copyOf(image, 4),
        new int[] {TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
        new Bundle[] {nfcA, mifare},
        0L);
  }
}
