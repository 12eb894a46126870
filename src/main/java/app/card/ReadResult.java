package app.card;

import android.os.Parcel;
import android.os.Parcelable;

import app.card.reader.KeyProvider;
import app.travelcard.CardData;

/**
 * One read of a card: the decoded card, the key set that opened it and what the read took.
 * travelcard is null when the read failed after the card was opened.
 */
public class ReadResult implements Parcelable {
    public final CardData travelcard;
    public final KeyProvider keyProvider;
    public final long readTimeMs;
    public final int sectorAuthCount;
    public final int blockCount;

    public ReadResult(CardData travelcard, KeyProvider keyProvider, long readTimeMs, int sectorAuthCount, int blockCount) {
        this.travelcard = travelcard;
        this.keyProvider = keyProvider;
        this.readTimeMs = readTimeMs;
        this.sectorAuthCount = sectorAuthCount;
        this.blockCount = blockCount;
    }

    protected ReadResult(Parcel in) {
        travelcard = (CardData) in.readSerializable();
        keyProvider = (KeyProvider) in.readSerializable();
        readTimeMs = in.readLong();
        sectorAuthCount = in.readInt();
        blockCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(travelcard);
        dest.writeSerializable(keyProvider);
        dest.writeLong(readTimeMs);
        dest.writeInt(sectorAuthCount);
        dest.writeInt(blockCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadResult> CREATOR = new Creator<ReadResult>() {
        @Override
        public ReadResult createFromParcel(Parcel in) {
            return new ReadResult(in);
        }

        @Override
        public ReadResult[] newArray(int size) {
            return new ReadResult[size];
        }
    };
}
