/*
 * Robolectric tests for MifareCard against a FakeMifareCard image. They cover the 4K block and
 * sector arithmetic, the key set search, multi-block reads that skip sector trailers, and how
 * unreadable blocks are reported before and after close. The connect helper wraps the fake tag in
 * MifareClassic and connects it before MifareCard is built on it.
 */
package app.card.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.nfc.tech.MifareClassic;

import app.card.error.DetailedException;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.nfc.FakeMifareCard;
import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MifareCardTest {

    private static MifareCard connect(byte[] image) throws Exception {
        MifareClassic tech = MifareClassic.get(new FakeMifareCard(image).toTag());
        tech.connect();
        return new MifareCard(tech);
    }

    @Test
    public void geometryIsThatOfA4KCard() {
        // Sectors 0 to 31 hold four blocks and sectors 32 to 39 hold sixteen, so sector 32 starts
        // at 32 × 4 = 128 and sector 39 at 128 + 7 × 16 = 240.
        assertEquals(124, MifareCard.getFirstBlock(31));
        assertEquals(128, MifareCard.getFirstBlock(32));
        assertEquals(240, MifareCard.getFirstBlock(39));
        // Sector 32 spans blocks 128 to 143, so block 144 opens sector 33.
        assertEquals(32, MifareCard.getSector(143));
        assertEquals(33, MifareCard.getSector(144));
        for (int block : new int[] {3, 127, 143, 255})
            assertTrue(MifareCard.isTrailerBlock(block));
        for (int block : new int[] {0, 126, 128, 142})
            assertFalse(MifareCard.isTrailerBlock(block));
    }

    @Test
    public void keySetsAreTriedInOrderAndReadBlocksSkipsTrailers() throws Exception {
        byte[] image = new app.travelcard.CardImageBuilder(0x0A0B0C0D, TestHost.keySet(1)).image;
        // i / 16 is the block index, so each data block after block 0 gets its own block number in
        // every byte, while the UID block and the key-bearing trailers stay as built.
        for (int i = 0; i < image.length; i++)
            if (!MifareCard.isTrailerBlock(i / 16) && i >= 16)
                image[i] = (byte) (i / 16);
        MifareCard card = connect(image);
        assertEquals("Keyset 2", card.findKeyProvider(KeyProvider.load(TestHost.app().getResources())).getName());
        // Two sector authentications are counted by the time the search has settled on the second
        // key set.
        assertEquals(2, card.sectorAuthCount);

        // 0xcc is block 204, in sector 36 (blocks 192 to 207). Six blocks from there run 204 to
        // 206, skip trailer 207 and continue with 208 to 210, giving a 96-byte record.
        byte[] record = card.readBlocks(0xcc, 6, true);
        int[] blocks = {204, 205, 206, 208, 209, 210};
        for (int i = 0; i < blocks.length; i++)
            assertArrayEquals(Arrays.copyOfRange(image, blocks[i] * 16, blocks[i] * 16 + 16), Arrays.copyOfRange(record, i * 16, i * 16 + 16));
        assertEquals(6, card.blockCount);
    }

    @Test
    public void unreadableBlocksThrowOrGiveNullAndReadBlocksStayAfterClose() throws Exception {
        // Sector 5 gets a replaced Key A, and block 20 is that sector's first block.
        MifareCard card = connect(TestHost.card(0x0A0B0C0E).keyA(5, new byte[6]).image);
        card.findKeyProvider(KeyProvider.load(TestHost.app().getResources()));
        byte[] info = card.readBlock(1);
        assertNull(card.readBlockChecked(20, false));
        assertThrows(DetailedException.class, () -> card.readBlockChecked(20, true));

        // After close, block 1, which was read earlier, is still served, while block 2, which was
        // never read, is neither reported readable nor returned.
        card.close();
        assertTrue(card.isBlockReadable(1));
        assertFalse(card.isBlockReadable(2));
        assertArrayEquals(info, card.readBlock(1));
        assertThrows(DetailedException.class, () -> card.readBlock(2));
    }
}
