package com.talvotia.aprsgo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import aprsis.AprsIsServer;

import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the app in its host here, Robolectric, and prints what the screen shows:
 * mvn -B test -Dtest=AppHost. It does only the host's part: it grants the permissions that a user
 * would grant, creates the launcher activity that the manifest names, runs the services that the app
 * starts and feeds GPS fixes to the platform's LocationManager. The saved settings point the app at
 * the APRS-IS stand-in, which it runs on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.FOREGROUND_SERVICE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);

        // The user's saved settings point the app at the APRS-IS stand-in on this machine.
        AprsIsServer server = new AprsIsServer(0);
        MySettings settings = new MySettings();
        settings.Load(app);
        settings._MyCall = "N0CALL";
        settings._MyPass = String.valueOf(AprsIsServer.passcode("N0CALL"));
        settings._APRSServerFull = "localhost:" + server.getPort() + ";This machine";
        settings.Save(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        print("Screen", activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                print("Dialog", dialog.getWindow().getDecorView());
            }
        }
        runStartedServices(app);

        // A short drive north-east, fixes a minute apart, from the platform's simulated GPS.
        for (int i = 0; i < 3; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(49.0583 + i * 0.01);
            fix.setLongitude(-72.0294 + i * 0.01);
            fix.setSpeed(12.5f);
            fix.setBearing(40 + i * 5);
            fix.setAltitude(210 + i);
            fix.setAccuracy(4.5f);
            fix.setVerticalAccuracyMeters(6f);
            fix.setElapsedRealtimeNanos((i + 1) * 60_000_000_000L);
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            // The first fix's beacon goes out on its own thread: wait until it has closed.
            for (int wait = 0; i == 0 && wait < 100 && server.getClosedConnections() == 0; wait++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        print("Screen after three GPS fixes", activity.getWindow().getDecorView());
        server.close();
    }

    /** Creates each service that the app has started, and hands it its start command. */
    private static void runStartedServices(Application app) throws Exception {
        Intent intent;
        for (int startId = 1; (intent = shadowOf(app).getNextStartedService()) != null; startId++) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the visible texts row by row, as they stand on the screen. */
    private static void print(String heading, View root) {
        System.out.println("==== " + heading);
        Map<Integer, Map<Integer, String>> rows = new TreeMap<>();
        collect(root, rows);
        for (Map<Integer, String> row : rows.values()) {
            System.out.println(String.join("  ", row.values()));
        }
    }

    private static void collect(View view, Map<Integer, Map<Integer, String>> rows) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        String text = null;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text = ((TextView) view).getText().toString().trim();
        } else if (!(view instanceof ViewGroup) && view.getContentDescription() != null) {
            text = "(" + view.getContentDescription() + ")";
        }
        if (text != null) {
            rows.computeIfAbsent(at[1], y -> new TreeMap<>()).merge(at[0], text, (a, b) -> a + " " + b);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }
}
