package com.talvotia.aprsgo;

import android.icu.util.Calendar;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.Locale;

/**
 * Enum constants are process-wide singletons, so last beacon time, counter and flag are shared by
 * every user of a constant. SMART_BEACONING's minutes is rewritten at runtime.
 */
public enum BeaconInterval {
    SMART_BEACONING(-1),
    EVERY_1_MIN(1),
    EVERY_2_MIN(2),
    EVERY_3_MIN(3),
    EVERY_5_MIN(5),
    EVERY_7_MIN(7),
    EVERY_10_MIN(10),
    EVERY_15_MIN(15);

    private int minutes;

    private Date _lastBeaconTime;

    public int _beaconCounter;

    boolean _bTxNow;

    private static final long MINUTE_IN_MILLIS = 60000;

     BeaconInterval(int minutes) {
        this.minutes = minutes;
        // Starting 15 minutes in the past makes the first isBeaconTime call fire at once for every
        // fixed interval, since none exceeds 15.
        this._lastBeaconTime = getCurrentTimeMinus15Minutes();
        _beaconCounter = 0;
        _bTxNow = false;
    }

    public class displayBeacon
    {
        int beaconCounter;
        String Every;
        String lastBeaconTimeString;
    }

    public displayBeacon getDisplayBeacon()
    {
        displayBeacon oDisplayBeacon = new displayBeacon();

        // How many minutes ago the last beacon was.
        long elapsedMinutes = (System.currentTimeMillis() - this._lastBeaconTime.getTime()) / MINUTE_IN_MILLIS;
        Log.d("BeaconInterval", "getDisplayBeacon::diffMinutes: " + elapsedMinutes);
        oDisplayBeacon.lastBeaconTimeString = String.format(Locale.US, "%d min ago.", elapsedMinutes);

        // If the elapsedMinutes is less than 1, just say now instead.
        if (elapsedMinutes <= 0) {
            oDisplayBeacon.lastBeaconTimeString = "Just Now.";
        }

        oDisplayBeacon.beaconCounter = this._beaconCounter;

        // every Nminutes
        oDisplayBeacon.Every = String.format(Locale.US, "%d min", this.minutes);
        // Shows the interval currently computed by adjustBeaconInterval, e.g. "5min(Smart
        // Beaconing)".
        if (this == SMART_BEACONING)
            oDisplayBeacon.Every = String.format(Locale.US, "%dmin(Smart Beaconing)", this.minutes);

        return oDisplayBeacon;
    }

    private Date getCurrentTimeMinus15Minutes() {
        Calendar calendar = Calendar.getInstance(); // Get the current time
        calendar.add(Calendar.MINUTE, -15); // Subtract 15 minutes
        return calendar.getTime(); // Return the Date object
    }

    public int getMinutes() {
        return minutes;
    }

    public void SendBeaconNow() {
        _bTxNow = true;
    }

    /**
     * Both true branches reset the last time, increment the counter and clear the flag, so every
     * true result counts as one sent beacon.
     */
    public boolean isBeaconTime() {

        Date currentTime = new Date();
        long lastBeaconTimeMillis = this._lastBeaconTime.getTime();

        // The int is widened to long before multiplying: 15 min gives 900000 ms.
        long beaconIntervalInMillis = this.minutes * MINUTE_IN_MILLIS;
        long nextBeaconTime = lastBeaconTimeMillis + beaconIntervalInMillis;

        // Check if it's time to beacon or if `_bTxNow` is true
        if (currentTime.getTime() >= nextBeaconTime) {
            this._lastBeaconTime = currentTime; // Update last beacon time
            this._beaconCounter++;
            this._bTxNow = false;  // Reset the await flag
            return true; // It's time to beacon
        }
        else if (_bTxNow) {
            // If the TX now has been called, reset it regardless of the timing.
            this._lastBeaconTime = currentTime; // Update last beacon time
            this._beaconCounter++;
            this._bTxNow = false;  // Reset the TxNow flag
            return true; // Process the beacon send immediately
        }

        return false; // Not time to beacon yet
    }

    public static BeaconInterval fromValue(int value) {
        for (BeaconInterval interval : BeaconInterval.values()) {
            // Smart beaconing's minutes change at runtime, so only the fallback below gives it.
            if (interval != SMART_BEACONING && interval.getMinutes() == value) {
                return interval;
            }
        }
        // Any value that matches no constant falls back to smart beaconing.
        return SMART_BEACONING;
    }

    @NonNull
    @Override
    public String toString() {
        switch (this) {
            case SMART_BEACONING:
                return "Smart Beaconing";
            case EVERY_1_MIN:
                return "Every 1 min";
            case EVERY_2_MIN:
                return "Every 2 min";
            case EVERY_3_MIN:
                return "Every 3 min";
            case EVERY_5_MIN:
                return "Every 5 min";
            case EVERY_7_MIN:
                return "Every 7 min";
            case EVERY_10_MIN:
                return "Every 10 min";
            case EVERY_15_MIN:
                return "Every 15 min";
            default:
                return super.toString();
        }
    }

    /**
     * -1 means no bearing has been seen yet, so the first fix can never count as a turn.
     */
    private float lastBearing = -1;

    public void adjustBeaconInterval(double speed, float bearing) {
        Log.d("BeaconInterval", "adjustBeaconInterval: speed=" + speed + ", bearing=" + bearing + "=" + lastBearing);

        if (this == SMART_BEACONING) {
            // 15 minus 3 per m/s of speed: 0 m/s gives 15 (later capped to 10), 2 m/s gives 9, and
            // 5 m/s or more gives 1. The cast truncates, so 1.5 m/s gives 10.
            int ninterval = (int) Math.max(1, (-3 * speed) + 15);

            // Monitors the travel direction of location updates for smart beaconing
            if ((speed > 1.2) && (lastBearing != -1)) {
                float bearingDifference = Math.abs(bearing - lastBearing);
                // Take the shorter way around the compass (e.g. 350 to 10 is 20 degrees)
                if (bearingDifference > 180) {
                    bearingDifference = 360 - bearingDifference;
                }
                // A turn of more than 30 degrees since the previous fix forces an immediate
                // beacon.
                if (bearingDifference > 30) {
                    SendBeaconNow();
                }
            }

            // Updated on every fix, even when slow, so a turn is measured only against the
            // previous fix.
            lastBearing = bearing;

            // Smart interval is clamped to 1–10 minutes.
            minutes = Math.max(1, Math.min(10, ninterval));
            Log.d("BeaconInterval", "adjustBeaconInterval: minutes=" + minutes);

            Date currentTime = new Date();
            long lastBeaconTimeMillis = this._lastBeaconTime.getTime();
            long beaconIntervalInMillis = this.minutes * MINUTE_IN_MILLIS;
            long nextBeaconTime = lastBeaconTimeMillis + beaconIntervalInMillis;

            // This only sets the flag; isBeaconTime does the actual recording when the service
            // next checks.
            if (currentTime.getTime() >= nextBeaconTime) {
                SendBeaconNow();

                Log.d("BeaconInterval", "adjustBeaconInterval::Beacon is ready to be transmitted. Interval: " + this.minutes);
            }
        }
    }
}
