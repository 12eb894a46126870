package app.card.reader;

/**
 * A read card as a dump sees it: its blocks, and an empty block for those that were never read.
 */
public class ReadOnlyMifareCard {
    public final MifareCard card;
    public final byte[] emptyBlock = new byte[16];

    public ReadOnlyMifareCard(MifareCard card) {
        this.card = card;
    }
}
