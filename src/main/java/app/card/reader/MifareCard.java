package app.card.reader;

import android.nfc.tech.MifareClassic;

import app.card.error.DetailedException;

import java.io.IOException;
import java.io.Serializable;

/**
 * The blocks of one MIFARE Classic 4K card, read over NFC with one key set. Blocks are read once
 * and kept, so the card travels in the read result and can be dumped after the tag is gone.
 * Geometry: sectors 0-31 have 4 blocks, sectors 32-39 have 16; the last block of each sector is
 * its trailer.
 */
public class MifareCard implements Serializable {
    public static final int BLOCK_COUNT = 256;
    public static final int SECTOR_COUNT = 40;

    public final byte[] uid;
    private final byte[][] blocks = new byte[BLOCK_COUNT][];
    private transient MifareClassic tech;
    private transient KeyProvider keyProvider;
    private transient int authenticatedSector = -1;
    public int sectorAuthCount;
    public int blockCount;

    public MifareCard(MifareClassic tech) {
        this.tech = tech;
        this.uid = tech.getTag().getId();
    }

    public static int getFirstBlock(int sector) {
        return sector < 32 ? sector * 4 : 128 + (sector - 32) * 16;
    }

    public static int getSector(int block) {
        return block < 128 ? block / 4 : 32 + (block - 128) / 16;
    }

    public static boolean isTrailerBlock(int block) {
        return block < 128 ? block % 4 == 3 : (block - 128) % 16 == 15;
    }

    /**
     * The first key set whose Key A opens sector 0, which is then used for every sector; null when
     * none does.
     */
    public KeyProvider findKeyProvider(Iterable<KeyProvider> keySets) throws IOException {
        for (KeyProvider keySet : keySets) {
            keyProvider = keySet;
            if (authenticate(0))
                return keySet;
        }
        keyProvider = null;
        return null;
    }

    /**
     * Authenticates the sector with the key set's Key A. A card halts after a refused
     * authentication, so the tag is connected anew for the next one.
     */
    public boolean authenticate(int sector) throws IOException {
        sectorAuthCount++;
        if (tech.authenticateSectorWithKeyA(sector, keyProvider.getKeyA(sector))) {
            authenticatedSector = sector;
            return true;
        }
        authenticatedSector = -1;
        tech.close();
        tech.connect();
        return false;
    }

    /** Ends the NFC connection; blocks not read by then can't be read any more. */
    public void close() {
        try {
            tech.close();
        } catch (IOException e) {
            // the tag is gone already
        }
        tech = null;
    }

    /** Whether the block was read from the card. */
    public boolean isBlockReadable(int block) {
        return blocks[block] != null;
    }

    public byte[] readBlock(int block) throws DetailedException {
        return readBlockChecked(block, true);
    }

    /**
     * The block's 16 bytes, read over NFC the first time. A block that can't be read throws when
     * checked is set, and gives null otherwise.
     */
    public byte[] readBlockChecked(int block, boolean checked) throws DetailedException {
        if (blocks[block] == null) {
            try {
                if (tech == null)
                    throw new IOException("The card is no longer connected");
                int sector = getSector(block);
                if (sector != authenticatedSector && !authenticate(sector))
                    throw new IOException("Sector " + sector + " refused key set " + keyProvider.getName());
                blocks[block] = tech.readBlock(block);
                blockCount++;
            } catch (IOException e) {
                if (!checked)
                    return null;
                throw new DetailedException("Block " + block + " can't be read", e);
            }
        }
        return blocks[block];
    }

    /**
     * count data blocks from firstBlock on, joined; sector trailers are skipped.
     */
    public byte[] readBlocks(int firstBlock, int count, boolean checked) throws DetailedException {
        byte[] data = new byte[count * 16];
        int block = firstBlock;
        for (int i = 0; i < count; i++, block++) {
            if (isTrailerBlock(block))
                block++;
            byte[] blockData = readBlockChecked(block, checked);
            if (blockData == null)
                return null;
            System.arraycopy(blockData, 0, data, i * 16, 16);
        }
        return data;
    }
}
