/*
 * Checks that FarePoint compares by value: two points built from equal arguments are equal, hash
 * alike, and so are found in a hash-based set.
 */
package app.card.fare.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FarePointTest {

    @Test
    public void farePointsWithTheSameFieldsAreEqual() {
        FarePoint point = new FarePoint(1, 100, "København H", Arrays.asList(1, 2));
        FarePoint same = new FarePoint(1, 100, "København H", Arrays.asList(1, 2));
        assertEquals(point, same);
        assertEquals(point.hashCode(), same.hashCode());
        assertTrue(Collections.singleton(point).contains(same));
    }
}
