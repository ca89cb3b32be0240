/*
 * Runs as a sticky foreground service that takes high-accuracy fixes from the fused location
 * provider. Each fix goes to the UI as a local broadcast, together with server and beacon status.
 * An APRS position beacon goes out when the settings' BeaconInterval says one is due. onCreate
 * loads MySettings, builds the server client and registers the location callback. Each fix then
 * passes through adjustBeaconInterval and sendLocationToServer, which checks isBeaconTime and
 * connects on a worker thread. A send-now intent sets a one-shot status text and raises the
 * beacon's transmit-now flag before using the same path with the last known location.
 */
package com.talvotia.aprsgo;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

public class APRSService extends Service {
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    private static final String CHANNEL_ID = "APRSServiceChannel";
    private static final long MINUTE_IN_MILLIS = 60000;

    private long beaconInterval;

    private boolean isRunning;
    private double dAltitude;
    private float fBearing, currentSpeed;

    private Handler handler;

    private Runnable beaconRunnable;

    private ScheduledExecutorService scheduler;

    private MySettings _settings;

    /**
     * Created once in onCreate and shared by every beacon thread; each beacon connects it and then
     * closes it again.
     */
    private APRSServerClient _aprsServerClient = null;

    /**
     * Comment text for the next beacon. It is set by a send-now intent, read on a beacon thread,
     * and put back to "APRSgo" after a verified send.
     */
    private String _statusText = "APRSgo";

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("APRSService", "Service created *******************************");

        _settings = new MySettings();
        // Settings must be loaded before requestLocationUpdates below, which reads its intervals
        // from _settings.
        _settings.Load(this);

        _aprsServerClient = new APRSServerClient(this);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // A result can hold several batched fixes; each one overwrites the fields and is
                // handed on separately, so one result can broadcast and check for a beacon more
                // than once.
                for (Location location : locationResult.getLocations()) {
                    currentSpeed = location.getSpeed();
                    fBearing = location.getBearing();
                    dAltitude = location.getAltitude();
                    // Adjusting first means the beacon-due check in sendLocationToServer already
                    // sees the interval derived from this fix's speed and bearing.
                    adjustBeaconInterval(currentSpeed, fBearing);
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    float horizontalAccuracy = location.getAccuracy(); // Accuracy in meters
                    float verticalAccuracy = location.getVerticalAccuracyMeters(); // Vertical accuracy in meters

                    sendLocationToServer(latitude, longitude, currentSpeed, fBearing, dAltitude, horizontalAccuracy, verticalAccuracy);
                }
            }
        };
        // Done last so the callback and settings exist; without location permission this call
        // stops the service.
        requestLocationUpdates();
    }

    private void createNotificationChannel() {
        NotificationChannel serviceChannel = new NotificationChannel(
                CHANNEL_ID,
                "APRSgo Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("APRSService", "Service onStartCommand *******************************");

        if (intent != null) {
            String action = intent.getAction();

            // The optional STATUS_TEXT extra becomes the beacon comment; a missing or empty extra
            // restores the default text.
            if ("com.talvotia.aprsgo.ACTION_SEND_BEACON_NOW".equals(action)) {
                Log.d("APRSService", "Received ACTION_SEND_BEACON_NOW intent");
                // Check if the intent contains status text
                String statusText = intent.getStringExtra("STATUS_TEXT");

                if (statusText != null && !statusText.isEmpty()) {
                    _statusText = statusText;
                }
                else {
                    _statusText = "APRSgo";
                }

                // The beacon is sent asynchronously once the last known location arrives.
                sendBeaconNow();
            }

            // Reloading only refreshes values in _settings; the location request made in onCreate
            // keeps its intervals until the service is created again.
            if ("com.talvotia.aprsgo.ACTION_SETTINGS_CHANGED".equals(action)) {
                // Reload settings
                _settings.Load(this);
            }
        }

        // Runs on every start command, including sticky restarts with a null intent; the channel
        // must exist before the notification below uses CHANNEL_ID.
        createNotificationChannel();

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("APRSgo Tracking Service")
                .setContentText("APRSgo is running in the background.")
                .setSmallIcon(R.drawable.ic_stat_lighthouse)  // Use a smaller icon here
                .build();

        // Promotes the service to the foreground with notification id 1, so it keeps receiving
        // fixes while the app is in the background.
        startForeground(1, notification);

        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which is why the intent is null-checked above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown errors are logged rather than thrown out of onDestroy.
        try {
            Log.d("APRSService", "Service destroyed *******************************");

            // Stops fix delivery, so no new broadcasts or beacons start after the service is
            // destroyed.
            fusedLocationClient.removeLocationUpdates(locationCallback);

            if (_aprsServerClient != null) {
                _aprsServerClient.Close();
                // The client's network callback would otherwise outlive the service.
                _aprsServerClient.unregisterNetworkCallback();
            }
        }
        catch(Exception e) {
            Log.e("APRSService", "Error in onDestroy:", e);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("APRSService", "Service onTaskRemoved *******************************");
        stopSelf(); // Stops the service when the app is closed
    }

    private void requestLocationUpdates() {
        // Either fine or coarse permission is enough; with neither, no fixes can arrive, so the
        // service stops itself.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return;
        }

        LocationRequest locationRequest = null;

        // On API 31 and later the requested interval is a fixed 10000 ms with the settings'
        // fastest interval as the minimum; older devices request the settings' beacon interval
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000)
                .setMinUpdateIntervalMillis(_settings.getFastestInterval())
                .build();
        }
        else {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(_settings.getBeaconInterval());
            locationRequest.setFastestInterval(_settings.getFastestInterval());
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // High accuracy
        }

        // Delivery on the main looper runs onLocationResult on the main thread, the same thread as
        // onStartCommand.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private void adjustBeaconInterval(double speed, float bearing) {

        Log.d("APRSService", "Adjusting beacon interval based on speed: " + speed);

        // The settings object holds the active BeaconInterval that sendLocationToServer queries
        // right after this.
        _settings.adjustBeaconInterval(speed, bearing);
    }

    private void sendLocationToServer(double latitude, double longitude, float speed, float bearing, double altitude, float horizontalAccuracy, float verticalAccuracy) {
        // The UI broadcast below goes out for every fix, whether or not a beacon is due.
        Log.d("sendLocationToServer", "Latitude: " + latitude + ", Longitude: " + longitude);

        // Create an Intent to update the UI
        Intent intentUpdateGPS = new Intent("GPSStatusUpdate");

        // Add GPS status to the Intent
        intentUpdateGPS.putExtra("latitude", latitude);
        intentUpdateGPS.putExtra("longitude", longitude);
        intentUpdateGPS.putExtra("speed", speed);
        intentUpdateGPS.putExtra("bearing", bearing);
        intentUpdateGPS.putExtra("altitude", altitude);
        intentUpdateGPS.putExtra("horizontalAccuracy", horizontalAccuracy);
        intentUpdateGPS.putExtra("verticalAccuracy", verticalAccuracy);

        intentUpdateGPS.putExtra("aprsServerName", this._settings._APRSServer);

        if (_aprsServerClient.isConnected()) intentUpdateGPS.putExtra("aprsServerStatus", "Connected");
            else intentUpdateGPS.putExtra("aprsServerStatus", "DisConnected");

        String unverifiedText = String.format(Locale.US, "%s Unverified", _settings._MyCall);
        String verifiedText = String.format(Locale.US, "%s Verified", _settings._MyCall);
        // Uses the client's verified flag from its most recent login.
        String strServerStatus = (_aprsServerClient._bVerified) ? verifiedText : unverifiedText;

        intentUpdateGPS.putExtra("aprsServerVerified", strServerStatus);

        // Get Beacon details for display on the app.
        BeaconInterval.displayBeacon beaconDisplayItem = _settings._BeaconInterval.getDisplayBeacon();

        intentUpdateGPS.putExtra("every", beaconDisplayItem.Every);
        intentUpdateGPS.putExtra("lastbeacon", beaconDisplayItem.lastBeaconTimeString);
        intentUpdateGPS.putExtra("counter", beaconDisplayItem.beaconCounter);

        // Send the broadcast
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentUpdateGPS);

        // When isBeaconTime returns true it also stamps the last beacon time, increments the
        // counter and clears the send-now flag. With a 5-minute interval and the last beacon at
        // minute 0, a fix at minute 4 returns false, a fix at minute 5 returns true, and the next
        // beacon is due at minute 10 unless send-now is raised.
        boolean beaconTime = _settings._BeaconInterval.isBeaconTime();

        if (beaconTime) {
            Log.d("is beacontime", "true");

            // Handle server communication in a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The listener on the shared client is replaced before each connect and
                    // captures this fix's coordinates, so a later beacon thread overrides an
                    // earlier one's listener.
                    _aprsServerClient.setConnectionListener(new APRSServerClient.ConnectionListener() {
                        @Override
                        public void onConnected(boolean isVerified) {
                            if (isVerified) {
                                // Only a verified connection sends a position; the status text is
                                // then reset, so a custom text is used for at most one beacon.
                                _aprsServerClient.SendPositionBeacon(latitude, longitude, speed, bearing, altitude, _statusText);

                                // Reset status text back to default
                                _statusText = "APRSgo";

                                // Closed after each beacon, so every beacon opens a fresh
                                // connection with the current settings.
                                _aprsServerClient.Close();
                            } else {
                                Log.e("APRSService", "Not verified, closing connection.");
                                _aprsServerClient.Close();
                            }
                        }
                    });

                    // The listener must already be set, because it is what sends the beacon once
                    // the connection reports its verification result.
                    _aprsServerClient.connect(_settings);
                }
            }).start();
        }
    }

    public void sendBeaconNow() {
        // Same permission rule as requestLocationUpdates, but here a missing permission only skips
        // the beacon and leaves the service running.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("APRSService", "Location permission not granted, cannot send beacon.");
            return;
        }

        // Get the last known location
        fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
            // The last location is null when no fix is cached; then nothing is sent and the
            // send-now flag is not raised.
            if (location != null) {
                // Get latitude and longitude from the last known location
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float speed = location.getSpeed();
                float bearing = location.getBearing();
                double altitude = location.getAltitude();
                float horizontalAccuracy = location.getAccuracy();
                float verticalAccuracy = location.getVerticalAccuracyMeters();

                // Raising the flag before sendLocationToServer makes isBeaconTime return true even
                // when the interval has not elapsed.
                _settings._BeaconInterval.SendBeaconNow();

                sendLocationToServer(latitude, longitude, speed, bearing, altitude, horizontalAccuracy, verticalAccuracy);

                Log.d("APRSService", "Immediate beacon sent with location data.");
            } else {
                Log.d("APRSService", "Failed to retrieve last known location, unable to send beacon.");
            }
        });
    }
}
