package app.card.reader;

import android.content.res.Resources;

import app.card.error.DetailedException;

import com.elvavel.rejsekortscanner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A known key set: its name and the Key A of each of the 40 sectors. The key sets ship in
 * res/raw/keysets.txt, one per line as "name;key0 key1 ... key39" (12 hex digits a key), and are
 * tried in that order.
 */
public class KeyProvider implements Serializable {
    public final String name;
    private final byte[][] keysA;

    public KeyProvider(String name, byte[][] keysA) {
        this.name = name;
        this.keysA = keysA;
    }

    public String getName() {
        return name;
    }

    public byte[] getKeyA(int sector) {
        return keysA[sector];
    }

    public static List<KeyProvider> load(Resources resources) throws DetailedException {
        List<KeyProvider> keySets = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                resources.openRawResource(R.raw.keysets), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                String[] nameAndKeys = line.split(";", 2);
                String[] hexKeys = nameAndKeys[1].trim().split("\\s+");
                byte[][] keys = new byte[hexKeys.length][6];
                for (int sector = 0; sector < hexKeys.length; sector++)
                    for (int i = 0; i < 6; i++)
                        keys[sector][i] = (byte) Integer.parseInt(hexKeys[sector].substring(2 * i, 2 * i + 2), 16);
                keySets.add(new KeyProvider(nameAndKeys[0].trim(), keys));
            }
        } catch (IOException e) {
            throw new DetailedException("Key sets can't be read", e);
        }
        return keySets;
    }
}
