package app.card;

import android.content.Context;

import app.card.fare.model.FarePoint;
import app.card.fare.model.Operator;

import com.elvavel.rejsekortscanner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operators and fare points, from res/raw/topology.txt: lines "operator;id;name;short name;
 * abbreviation" and "farepoint;area id;place;name;zones separated by commas".
 */
public class TopologyDatabase {
    private static TopologyDatabase instance;

    private final Map<Long, FarePoint> farePoints = new HashMap<>();
    private final Map<Integer, Operator> operators = new HashMap<>();

    private TopologyDatabase(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.topology), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split(";");
                if (fields[0].equals("operator")) {
                    operators.put(Integer.valueOf(fields[1]), new Operator(Long.parseLong(fields[1]), fields[2], fields[3], fields[4]));
                } else if (fields[0].equals("farepoint")) {
                    List<Integer> zones = new ArrayList<>();
                    for (String zone : fields[4].split(","))
                        zones.add(Integer.valueOf(zone.trim()));
                    FarePoint farePoint = new FarePoint(Long.parseLong(fields[1]), Long.parseLong(fields[2]), fields[3], zones);
                    farePoints.put(farePoint.packed, farePoint);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized TopologyDatabase getInstance(Context context) {
        if (instance == null)
            instance = new TopologyDatabase(context);
        return instance;
    }

    /**
     * The fare point at that area id and place, or null when unknown.
     */
    public FarePoint getFarePoint(long areaId, long place) {
        return farePoints.get(new FarePoint(areaId, place, null, null).packed);
    }

    public Operator getOperator(int aid) {
        return operators.get(aid);
    }
}
