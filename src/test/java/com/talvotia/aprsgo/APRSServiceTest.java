/*
 * Drives MainActivity and APRSService end to end under Robolectric against a local AprsIsServer on
 * a free port, which is created before each test and closed after it. Each test saves settings,
 * lets the activity start the service, then feeds GPS fixes through the shadow LocationManager. A
 * beacon is forced by calling SendBeaconNow on the process-wide BeaconInterval constant just
 * before a fix. Beacons go out and their connections close on another thread, so tests poll the
 * server's closed-connection count and then idle the main looper before checking the dashboard's
 * text views and the server's received lines.
 */
package com.talvotia.aprsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import aprsis.AprsIsServer;

/**
 * MainActivity and the APRSService that it starts: GPS fixes reach the dashboard, and beacons
 * reach the APRS-IS stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class APRSServiceTest {

    /**
     * The login line the server must receive first on each connection. The saved call "n0 call"
     * logs in as N0CALL, uppercased with its space dropped, using that call's passcode.
     */
    private static final String LOGIN = "user N0CALL pass " + AprsIsServer.passcode("N0CALL") + " vers APRSgo 2023 filter m/2";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer shadow created during a test, in creation order. The list is synchronized
     * so the create listener and the assertions can use it from different threads.
     */
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    private AprsIsServer server;
    /**
     * Set by start(); tests that build APRSServerClient directly leave this and the service null.
     */
    private MainActivity activity;
    private ServiceController<APRSService> service;
    /**
     * Count of fixes sent so far; each fix's elapsed-realtime stamp is this many minutes.
     */
    private long elapsedMinutes;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which settings() reads back with getPort().
        server = new AprsIsServer(0);
        // Gives every data source media info, so that a player the app creates can be prepared and
        // started in the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Records each player as it is created, which is how the beep tests see whether a sound
        // was played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void stopServer() throws Exception {
        // JUnit runs this after every test, failed ones included, so each test gets a fresh server
        // and an empty received list.
        server.close();
    }

    /** Saved settings that point the app at the stand-in, with N0CALL's passcode. */
    private MySettings settings(BeaconInterval interval) {
        MySettings settings = new MySettings();
        // Starts from the values Load reads, so only the fields set below differ from them.
        settings.Load(app);
        // The login and packets expect N0CALL, so this value checks that the call is uppercased
        // and its space dropped.
        settings._MyCall = "n0 call";
        settings._MyPass = String.valueOf(AprsIsServer.passcode("N0CALL"));
        // Host and port, then a label after the semicolon; the dashboard shows only the host,
        // localhost.
        settings._APRSServerFull = "localhost:" + server.getPort() + ";This machine";
        settings._BeaconInterval = interval;
        // Beep is off here, so only the test that turns it on should see a player created.
        settings._bBeepOnTX = false;
        return settings;
    }

    private void start(MySettings settings) {
        // Saved before the activity starts, because the activity and service are never handed this
        // object and must read the settings from storage.
        settings.Save(app);
        // Granted up front so the activity starts the service instead of asking for permissions,
        // as MainActivityTest shows it does without them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.setupActivity(MainActivity.class);
        // The activity only asks for the service to start; Robolectric records that intent, and
        // the test creates the service itself from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(APRSService.class.getName(), started.getComponent().getClassName());
        // startId 1; later intents delivered to this controller use 2.
        service = Robolectric.buildService(APRSService.class, started).create().startCommand(0, 1);
    }

    private void fix(double latitude, double longitude, float speed, float bearing, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAltitude(altitude);
        // Horizontal and vertical accuracies of 5 and 3 metres show on the dashboard as
        // "5.0m/3.0m".
        location.setAccuracy(5f);
        location.setVerticalAccuracyMeters(3f);
        // Fixes a minute apart: the platform passes on no faster than the requested interval.
        location.setElapsedRealtimeNanos(++elapsedMinutes * 60_000_000_000L);
        // The shadow hands the fix to the listeners the service registered; idling the main looper
        // runs them, so the dashboard is updated before this method returns.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fix that every beacon test sends: 4903.50N 07201.76W, 2 m/s, course 045, 123.4 m. */
    private void fix() {
        // 49.0583 is 49 degrees and 0.0583 × 60 = 3.498 minutes, printed 4903.50N; −72.0294 is 72
        // degrees and 1.764 minutes, printed 07201.76W.
        fix(49.0583, -72.0294, 2f, 45.7f, 123.4);
    }

    /** A fix for which BeaconInterval says a beacon is due; waits until its connection closes. */
    private void beaconFix(BeaconInterval interval) throws Exception {
        // Read before the fix, so the wait is for exactly one more closed connection: the
        // beacon's.
        int closed = server.getClosedConnections();
        // Forces the next isBeaconTime check to say yes, whatever the interval's timer says.
        interval.SendBeaconNow();
        fix();
        awaitClosed(closed + 1);
    }

    private void awaitClosed(int connections) throws Exception {
        // Up to 200 polls of 50 ms, about 10 s. The exact count is then asserted, so an extra
        // connection fails the test too.
        for (int i = 0; i < 200 && server.getClosedConnections() < connections; i++) {
            Thread.sleep(50);
        }
        assertEquals(connections, server.getClosedConnections());
        // Runs what the client thread posted to the main looper, so the dashboard shows the
        // beacon's outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fixesShowInMetricUnitsWithSmartBeaconing() throws Exception {
        start(settings(BeaconInterval.SMART_BEACONING));
        // BeaconInterval constants are shared by the whole process, so the counter is read rather
        // than assumed to start at zero.
        int counter = BeaconInterval.SMART_BEACONING._beaconCounter;

        beaconFix(BeaconInterval.SMART_BEACONING);
        // Right after the forced beacon the dashboard shows the counter as it was read before it;
        // the next plain fix shows one more.
        assertEquals(String.valueOf(counter), text(R.id.beacon_counter));
        fix();

        assertEquals("4903.50N 07201.76W", text(R.id.gps_latlon));
        assertEquals("5.0m/3.0m", text(R.id.gps_accuracy));
        // 2 m/s × 3.6 = 7.2 km/h; bearing 45.7 shows as 045 and altitude 123.4 m as 123 m.
        assertEquals("7.2 km/h | 045° | 123 m", text(R.id.gps_speed));
        assertEquals("localhost", text(R.id.aprs_srv_url));
        assertEquals(String.valueOf(counter + 1), text(R.id.beacon_counter));
        // At 2 m/s smart beaconing picks 9 minutes, as BeaconIntervalTest also checks.
        assertEquals("9min(Smart Beaconing)", text(R.id.beacon_every));
        assertEquals("Just Now.", text(R.id.beacon_lasttime));
    }

    @Test
    public void fixesShowInImperialUnitsWithAFixedInterval() {
        MySettings settings = settings(BeaconInterval.EVERY_1_MIN);
        settings._MyPass = "";
        settings._bImperial = true;
        start(settings);

        // −33.5 gives 33 degrees 30.00 minutes S and 151.25 gives 151 degrees 15.00 minutes E. 10
        // m/s is 22.37 mph, shown as 22.4, and 100 m is 328.08 ft, shown as 328.
        fix(-33.5, 151.25, 10f, 270f, 100);

        assertEquals("3330.00S 15115.00E", text(R.id.gps_latlon));
        assertEquals("22.4 mph | 270° | 328 ft", text(R.id.gps_speed));
        assertEquals("1 min", text(R.id.beacon_every));
    }

    @Test
    public void aDueBeaconLogsInSendsOnePositionPacketAndCloses() throws Exception {
        start(settings(BeaconInterval.SMART_BEACONING));

        beaconFix(BeaconInterval.SMART_BEACONING);

        // One connection carries only the login and one packet. Course 45.7 is cut to 045 and
        // 123.4 m (404.86 ft) to 000404, so both are truncated. 2 m/s is 3.89 knots, shown as 004,
        // so speed is rounded. [ is the symbol from the loaded settings and APRSgo the default
        // comment.
        assertEquals(Arrays.asList(LOGIN, "N0CALL>APAGW:!4903.50N/07201.76W[045/004/A=000404 APRSgo"),
                server.received);
        assertTrue("no beep when it is off", players.isEmpty());
    }

    @Test
    public void aPacketFormatsSouthEastZeroPaddingKnotsAndFeet() throws Exception {
        MySettings settings = settings(BeaconInterval.SMART_BEACONING);
        settings._APRSSymbol = ">";
        // Round-trips the settings through storage before connecting, as the service would have
        // them.
        settings.Save(app);
        settings.Load(app);
        APRSServerClient client = new APRSServerClient(app);
        // The listener runs once the login is done; this test sends from it directly, with no
        // service and no fix.
        client.setConnectionListener(verified -> {
            // −5.5 is 05 degrees 30.00 minutes S and 7.25 is 007 degrees 15.00 minutes E,
            // zero-padded to two and three degree digits. Course 5.7 becomes 005, 10 m/s is 19.44
            // knots shown as 019, and 100 m is 328 ft.
            client.SendPositionBeacon(-5.5, 7.25, 10f, 5.7f, 100, "Test");
            client.Close();
        });

        client.connect(settings);
        // The client closes its own connection, so the first closed connection marks the end of
        // its traffic.
        awaitClosed(1);

        assertEquals(Arrays.asList(LOGIN, "N0CALL>APAGW:!0530.00S/00715.00E>005/019/A=000328 Test"),
                server.received);
    }

    @Test
    public void anotherNetworkAppearingLeavesTheOpenConnectionAlone() throws Exception {
        MySettings settings = settings(BeaconInterval.SMART_BEACONING);
        settings.Save(app);
        settings.Load(app);
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Lets the shadow deliver network callbacks, so the client hears about the network that
        // appears below.
        connectivity.setNetworkCallbacksEnabled(true);
        APRSServerClient client = new APRSServerClient(app);
        CountDownLatch loggedIn = new CountDownLatch(1);
        client.setConnectionListener(verified -> loggedIn.countDown());
        client.connect(settings);
        // Waits up to 10 s for the login to finish on the client's thread.
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));

        // A new network with internet access appears; idling the main looper delivers its callback
        // to the client.
        connectivity.setNetworkCapabilities(ShadowNetwork.newInstance(99), new NetworkCapabilities.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED).build());
        shadowOf(Looper.getMainLooper()).idle();

        // The client must keep the connection it already has rather than drop it for the new
        // network.
        assertTrue(client.isConnected());
        client.Close();
    }

    @Test
    public void anUnverifiedLoginSendsNothing() throws Exception {
        MySettings settings = settings(BeaconInterval.SMART_BEACONING);
        // A passcode that is not N0CALL's; the dashboard must report the login as unverified and
        // no packet may follow it.
        settings._MyPass = "12345";
        start(settings);

        beaconFix(BeaconInterval.SMART_BEACONING);
        // The extra fix refreshes the dashboard after the unverified connection has closed.
        fix();

        assertEquals(Collections.singletonList("user N0CALL pass 12345 vers APRSgo 2023 filter m/2"), server.received);
        assertEquals("N0CALL Unverified", text(R.id.aprs_srv_verified));
    }

    @Test
    public void noCallSendsNothing() throws Exception {
        MySettings settings = settings(BeaconInterval.SMART_BEACONING);
        // With no call the app logs in as NOCALL, so the passcode given is NOCALL's; still only
        // the login line arrives.
        settings._MyCall = "";
        settings._MyPass = String.valueOf(AprsIsServer.passcode("NOCALL"));
        start(settings);

        beaconFix(BeaconInterval.SMART_BEACONING);

        assertEquals(Collections.singletonList("user NOCALL pass " + AprsIsServer.passcode("NOCALL")
                + " vers APRSgo 2023 filter m/2"), server.received);
    }

    /**
     * Presses the floating button, types the status into the dialog's view, an EditText, and
     * confirms. The activity then asks for ACTION_SEND_BEACON_NOW, which the test hands to the
     * running service with startId 2, and waits for that beacon's connection to close.
     */
    private void beaconNowFromTheFab(String status) throws Exception {
        int closed = server.getClosedConnections();
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(status);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.talvotia.aprsgo.ACTION_SEND_BEACON_NOW", intent.getAction());
        service.withIntent(intent).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        awaitClosed(closed + 1);
    }

    @Test
    public void theFabSendsABeaconNowWithItsStatusThenTheDefaultReturns() throws Exception {
        start(settings(BeaconInterval.SMART_BEACONING));
        beaconFix(BeaconInterval.SMART_BEACONING);

        // A beacon-now status replaces the default comment for that one beacon only: the next
        // scheduled beacon is back to APRSgo, and an empty status also gives APRSgo.
        beaconNowFromTheFab("Heading home");
        beaconFix(BeaconInterval.SMART_BEACONING);
        beaconNowFromTheFab("");

        String packet = "N0CALL>APAGW:!4903.50N/07201.76W[045/004/A=000404 ";
        // Four beacons, four connections, each opening with its own login line.
        assertEquals(Arrays.asList(LOGIN, packet + "APRSgo", LOGIN, packet + "Heading home",
                LOGIN, packet + "APRSgo", LOGIN, packet + "APRSgo"), server.received);
    }

    @Test
    public void theActivityLogShowsSentLinesNewestFirstAtMostFifty() throws Exception {
        start(settings(BeaconInterval.SMART_BEACONING));

        beaconFix(BeaconInterval.SMART_BEACONING);
        // The sent packet is logged with a newline and coloured with the Label colour, which is
        // why the log is read as a Spanned.
        Spanned log = (Spanned) ((TextView) activity.findViewById(R.id.txtActions)).getText();
        String packet = "N0CALL>APAGW:!4903.50N/07201.76W[045/004/A=000404 APRSgo\n";
        assertEquals(packet, log.toString());
        ForegroundColorSpan[] spans = log.getSpans(0, log.length(), ForegroundColorSpan.class);
        assertEquals(ContextCompat.getColor(app, R.color.Label), spans[0].getForegroundColor());

        for (int i = 1; i <= 60; i++) {
            Intent update = new Intent("APRSServerClient-Update").putExtra("message", "line " + i);
            LocalBroadcastManager.getInstance(app).sendBroadcast(update);
        }
        shadowOf(Looper.getMainLooper()).idle();

        log = (Spanned) ((TextView) activity.findViewById(R.id.txtActions)).getText();
        String[] lines = log.toString().split("\n");
        assertEquals(50, lines.length);
        assertEquals("line 60", lines[0]);
        assertEquals("line 11", lines[49]);
        // Broadcast lines carry no colour, and the coloured packet line has been dropped, so no
        // span is left.
        assertEquals(0, log.getSpans(0, log.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void aSentPacketPlaysTheCabinChimeWhenBeepIsOn() throws Exception {
        MySettings settings = settings(BeaconInterval.SMART_BEACONING);
        settings._bBeepOnTX = true;
        start(settings);

        beaconFix(BeaconInterval.SMART_BEACONING);

        // With beep on, the one beacon creates exactly one player and starts it.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void playNotificationSoundPlaysTheDefaultNotificationSound() {
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        new APRSServerClient(app).playNotificationSound(app);

        // The player's source is the platform's default notification sound URI.
        assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void theDashboardReadsDisconnectedBetweenBeacons() throws Exception {
        start(settings(BeaconInterval.SMART_BEACONING));

        beaconFix(BeaconInterval.SMART_BEACONING);
        fix();

        // After the beacon the client has closed its connection, so the dashboard shows it
        // disconnected in the Disconnected colour while the verified login is still shown.
        assertEquals("DisConnected", text(R.id.aprs_srv_status));
        assertEquals(ContextCompat.getColor(app, R.color.Disconnected),
                ((TextView) activity.findViewById(R.id.aprs_srv_status)).getCurrentTextColor());
        assertEquals("N0CALL Verified", text(R.id.aprs_srv_verified));
    }

    @Test
    public void theServiceReloadsItsSettingsWhenTheDialogSavesThem() {
        // The service starts with 15 minutes; the dialog below changes it to 10.
        start(settings(BeaconInterval.EVERY_15_MIN));
        // No beacon falls due in this test, so nothing connects to the servers that the list names.
        BeaconInterval.EVERY_10_MIN.SendBeaconNow();
        // Forcing and then checking leaves EVERY_10_MIN just sent, with its flag clear and its
        // last time now, so the fix after the switch finds it not due.
        BeaconInterval.EVERY_10_MIN.isBeaconTime();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        ((EditText) view.findViewById(R.id.editTextMyCall)).setText("K1ABC");
        ((Spinner) view.findViewById(R.id.spinnerBeaconingIntervals)).setSelection(BeaconInterval.EVERY_10_MIN.ordinal());
        // Confirming saves the settings and makes the activity send ACTION_SETTINGS_CHANGED to the
        // service.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent changed = shadowOf(app).getNextStartedService();
        assertEquals("com.talvotia.aprsgo.ACTION_SETTINGS_CHANGED", changed.getAction());
        // Delivered to the running service, which reloads the settings; the next fix refreshes the
        // dashboard with them.
        service.withIntent(changed).startCommand(0, 2);
        fix();

        // K1ABC shows as unverified, since the passcode saved belongs to N0CALL, and the server
        // shown is the one the dialog saved instead of localhost.
        assertEquals("K1ABC Unverified", text(R.id.aprs_srv_verified));
        assertEquals("noam.aprs2.net", text(R.id.aprs_srv_url));
        assertEquals("10 min", text(R.id.beacon_every));
    }
}
