/*
 * Checks MainActivity under Robolectric: its start screen, what it does with and without location
 * and notification permissions, its menu items, and how destroying it or removing its task stops
 * APRSService. Tests that need the service running grant permissions before the activity is set
 * up, then build the service from the intent the activity recorded.
 */
package com.talvotia.aprsgo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants location, foreground-service and notification permissions, enough for the activity to
     * start the service without asking.
     */
    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void startScreenShowsToolbarDashboardCardsAndFab() {
        grantPermissions();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("APRSgo", toolbar.getTitle().toString());
        for (int card : new int[] {R.id.cardGPS, R.id.cardAprsServer, R.id.cardBeacon}) {
            assertNotNull(activity.findViewById(card));
            assertEquals(View.VISIBLE, activity.findViewById(card).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void startWithPermissionsAsksForBatteryExemptionShowsInstructionsStartsTheServiceAndNotifies() {
        grantPermissions();

        Robolectric.setupActivity(MainActivity.class);

        // The first activity started asks the system to exempt this package from battery
        // optimization, naming it with a package: URI.
        Intent battery = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:com.talvotia.aprsgo", battery.getDataString());

        // The instructions dialog is the latest one shown; it is an AppCompat AlertDialog, whose
        // title view has the AppCompat id alertTitle.
        AlertDialog instructions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(instructions.isShowing());
        assertEquals("Instructions", ((TextView) instructions.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("APRSgoNotificationChannel"));
        // The activity posts notification 1 on its own channel with one icon; the service's
        // foreground notification, checked below, uses another.
        Notification running = shadowOf(notifications).getNotification(1);
        assertEquals(R.drawable.ic_stat_aprsgo, running.getSmallIcon().getResId());

        Intent started = shadowOf(app).getNextStartedService();
        APRSService service = Robolectric.buildService(APRSService.class, started).create().startCommand(0, 1).get();
        assertEquals(R.drawable.ic_stat_lighthouse,
                shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
    }

    @Test
    public void startWithoutPermissionsRequestsThemAndStartsTheServiceOnceGranted() {
        // No permissions are granted, so the activity asks for them and does not start the
        // service.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Four permissions, requested in this order.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.FOREGROUND_SERVICE,
                        Manifest.permission.FOREGROUND_SERVICE_LOCATION}, requested);
        assertNull(shadowOf(app).getNextStartedService());

        // The user allows all of them in the system prompt (0 is PERMISSION_GRANTED).
        grantPermissions();
        // An int array fresh from new is all zeros, so every requested permission is reported
        // granted.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                requested, new int[requested.length]);

        // Once granted, the service starts and notification 1 is posted, just as when permissions
        // were there from the start.
        assertEquals(APRSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void helpMenuOpensTheHelpPageInABrowser() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The help item opens its page through ACTION_VIEW, leaving the choice of app to the
        // system.
        shadowOf(activity).clickMenuItem(R.id.action_help);

        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://docs.example/aprsgo/Index", help.getDataString());
    }

    @Test
    public void keepScreenOnMenuTogglesItsCheckMarkAndTheWindowFlag() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = ((MaterialToolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // Each press flips both the item's check mark and FLAG_KEEP_SCREEN_ON on the window; two
        // presses bring both back to where they began.
        menu.performIdentifierAction(R.id.action_keep_screen_on, 0);
        assertTrue(menu.findItem(R.id.action_keep_screen_on).isChecked());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        menu.performIdentifierAction(R.id.action_keep_screen_on, 0);
        assertFalse(menu.findItem(R.id.action_keep_screen_on).isChecked());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void destroyingTheActivityStopsTheServiceWhichRemovesItsLocationUpdates() {
        grantPermissions();
        // setup runs the activity through create, start and resume, during which it starts the
        // service that the test then creates.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<APRSService> service =
                Robolectric.buildService(APRSService.class, shadowOf(app).getNextStartedService()).create();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Creating the service registers location listeners.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Destroying the activity asks for the service to stop. The test then destroys the
        // service, as the system would, and its listeners must be gone.
        activity.destroy();

        assertEquals(APRSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void removingTheTaskStopsTheService() {
        grantPermissions();
        APRSService service = Robolectric.buildService(APRSService.class).create().get();

        // Removing the task makes the service stop itself.
        service.onTaskRemoved(new Intent());

        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
