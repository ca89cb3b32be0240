/*
 * Checks that coordinateelements splits −33.5 into 33 degrees, 30 minutes (0.5 × 60) and sign −1,
 * and that ConvertDDtoAPRS(0) resets all three, giving zero a positive sign.
 */
package com.talvotia.aprsgo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateElementsTest {

    @Test
    public void splitsDecimalDegreesIntoDegreesMinutesAndSign() {
        coordinateelements ce = new coordinateelements(-33.5);
        assertEquals(33, ce.Degrees);
        assertEquals(30.0, ce.Minutes, 1e-9);
        assertEquals(-1, ce.sign);

        ce.ConvertDDtoAPRS(0);
        assertEquals(0, ce.Degrees);
        assertEquals(0.0, ce.Minutes, 1e-9);
        assertEquals(1, ce.sign);
    }
}
