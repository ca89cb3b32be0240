/*
 * Checks BeaconInterval's timing rules: fixed intervals fall due once their minutes have passed,
 * SendBeaconNow forces a single check, and smart beaconing picks minutes from speed and sends on
 * sharp turns. Private fields are written by reflection to move the last beacon time back or to
 * seed the previous bearing.
 */
package com.talvotia.aprsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;

/** The constants are process-wide, so each test first puts the one it uses in a known state. */
@RunWith(RobolectricTestRunner.class)
public class BeaconIntervalTest {

    /**
     * Writes a private field by name; a wrong name throws NoSuchFieldException and fails the test.
     */
    private static void set(BeaconInterval interval, String field, Object value) throws Exception {
        Field f = BeaconInterval.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(interval, value);
    }

    /** A beacon has just gone out: the send-now flag is clear and the last time is now. */
    private static void beaconJustSent(BeaconInterval interval) {
        interval.SendBeaconNow();
        // The forced check both returns true and restarts the timer, so the interval is due again
        // only after its full minutes.
        assertTrue(interval.isBeaconTime());
    }

    @Test
    public void fixedIntervalIsDueOnceItsMinutesHavePassed() throws Exception {
        BeaconInterval interval = BeaconInterval.EVERY_2_MIN;
        beaconJustSent(interval);
        assertFalse(interval.isBeaconTime());

        set(interval, "_lastBeaconTime", new Date(System.currentTimeMillis() - 100_000));
        assertFalse(interval.isBeaconTime());

        int counter = interval._beaconCounter;
        set(interval, "_lastBeaconTime", new Date(System.currentTimeMillis() - 120_000));
        assertTrue(interval.isBeaconTime());
        assertEquals(counter + 1, interval._beaconCounter);
        assertFalse(interval.isBeaconTime());
    }

    @Test
    public void sendBeaconNowForcesOnlyTheNextCheck() {
        BeaconInterval interval = BeaconInterval.EVERY_15_MIN;
        beaconJustSent(interval);

        interval.SendBeaconNow();

        assertTrue(interval.isBeaconTime());
        // One check uses up the force.
        assertFalse(interval.isBeaconTime());
        assertEquals("Just Now.", interval.getDisplayBeacon().lastBeaconTimeString);
    }

    @Test
    public void smartBeaconingMapsSpeedToOneToTenMinutes() {
        BeaconInterval interval = BeaconInterval.SMART_BEACONING;
        beaconJustSent(interval);

        // Traced speeds in m/s to minutes: 0 gives 10, 2 gives 9, 20 gives 1.
        interval.adjustBeaconInterval(0, 0);
        assertEquals(10, interval.getMinutes());
        interval.adjustBeaconInterval(2, 0);
        assertEquals(9, interval.getMinutes());
        assertEquals("9min(Smart Beaconing)", interval.getDisplayBeacon().Every);
        interval.adjustBeaconInterval(20, 0);
        assertEquals(1, interval.getMinutes());
        // Changing the minutes does not make a beacon due when the last one was just sent.
        assertFalse(interval.isBeaconTime());
    }

    @Test
    public void smartBeaconingSendsOnATurnOfMoreThanThirtyDegreesAboveWalkingSpeed() throws Exception {
        BeaconInterval interval = BeaconInterval.SMART_BEACONING;
        beaconJustSent(interval);
        set(interval, "lastBearing", 350f);

        // 350 to 10 degrees is a 20 degree turn the short way round.
        interval.adjustBeaconInterval(2, 10);
        assertFalse(interval.isBeaconTime());
        // At 1.2 m/s or slower no turn counts.
        interval.adjustBeaconInterval(1.2, 90);
        assertFalse(interval.isBeaconTime());

        // 121 is more than 30 degrees from both earlier bearings, 10 and 90, and 2 m/s is above
        // the 1.2 m/s limit, so this fix sends.
        interval.adjustBeaconInterval(2, 121);
        assertTrue(interval.isBeaconTime());
    }

    @Test
    public void theFirstFixNeverCountsAsATurn() throws Exception {
        BeaconInterval interval = BeaconInterval.SMART_BEACONING;
        beaconJustSent(interval);
        set(interval, "lastBearing", -1f);

        // A lastBearing of −1 stands for no earlier bearing, so even a heading of 180 degrees at 5
        // m/s is not a turn.
        interval.adjustBeaconInterval(5, 180);

        assertFalse(interval.isBeaconTime());
    }

    @Test
    public void fromValueGivesTheFixedIntervalWhenSmartBeaconingHasTheSameMinutes() {
        // 3.2 m/s gives 5 minutes under smart beaconing.
        BeaconInterval.SMART_BEACONING.adjustBeaconInterval(3.2, 0);
        assertEquals(5, BeaconInterval.SMART_BEACONING.getMinutes());

        // fromValue looks up by minutes and returns the fixed constant, not SMART_BEACONING,
        // though both now report 5.
        assertEquals(BeaconInterval.EVERY_5_MIN, BeaconInterval.fromValue(5));
    }
}
