package com.talvotia.aprsgo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GPS fixes reach the dashboard through MainActivity and the APRSService that it starts. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private long elapsedMinutes;

    private void start(BeaconInterval interval, boolean imperial) {
        MySettings settings = new MySettings();
        settings.Load(app);
        settings._MyCall = "n0 call";
        // A closed port on this machine: the beacon that falls due cannot connect.
        settings._APRSServerFull = "localhost:1;Test";
        settings._BeaconInterval = interval;
        settings._bImperial = imperial;
        settings.Save(app);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.setupActivity(MainActivity.class);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(APRSService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(APRSService.class, started).create().startCommand(0, 1);
    }

    private void fix(double latitude, double longitude, float speed, float bearing, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAltitude(altitude);
        location.setAccuracy(5f);
        location.setVerticalAccuracyMeters(3f);
        // Fixes a minute apart: the platform passes on no faster than the requested interval.
        location.setElapsedRealtimeNanos(++elapsedMinutes * 60_000_000_000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fixesShowInMetricUnitsWithSmartBeaconing() {
        start(BeaconInterval.SMART_BEACONING, false);
        BeaconInterval.SMART_BEACONING.SendBeaconNow();
        int counter = BeaconInterval.SMART_BEACONING._beaconCounter;

        fix(49.0583, -72.0294, 2f, 45.7f, 123.4);
        assertEquals(String.valueOf(counter), text(R.id.beacon_counter));
        fix(49.0583, -72.0294, 2f, 45.7f, 123.4);

        assertEquals("4903.50N 07201.76W", text(R.id.gps_latlon));
        assertEquals("5.0m/3.0m", text(R.id.gps_accuracy));
        assertEquals("7.2 km/h | 045° | 123 m", text(R.id.gps_speed));
        assertEquals("localhost", text(R.id.aprs_srv_url));
        assertEquals("DisConnected", text(R.id.aprs_srv_status));
        assertEquals(ContextCompat.getColor(app, R.color.Disconnected),
                ((TextView) activity.findViewById(R.id.aprs_srv_status)).getCurrentTextColor());
        assertEquals("N0CALL Unverified", text(R.id.aprs_srv_verified));
        assertEquals(String.valueOf(counter + 1), text(R.id.beacon_counter));
        assertEquals("9min(Smart Beaconing)", text(R.id.beacon_every));
        assertEquals("Just Now.", text(R.id.beacon_lasttime));
    }

    @Test
    public void fixesShowInImperialUnitsWithAFixedInterval() {
        start(BeaconInterval.EVERY_1_MIN, true);

        fix(-33.5, 151.25, 10f, 270f, 100);

        assertEquals("3330.00S 15115.00E", text(R.id.gps_latlon));
        assertEquals("22.4 mph | 270° | 328 ft", text(R.id.gps_speed));
        assertEquals("1 min", text(R.id.beacon_every));
    }
}
