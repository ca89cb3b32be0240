/*
 * Hosts the app's single screen: it wires the toolbar to the navigation graph, loads saved
 * settings and, once the needed permissions are held, starts APRSService in the foreground and
 * posts a status notification. Two local broadcast receivers carry data back from the service. One
 * turns dashboard extras into a displayDashBoardData and hands it to the MainFragment that is the
 * primary navigation fragment; the other keeps a newest-first log of up to 50 action lines in
 * txtActions. The floating button and the settings dialog reach the service only through intents
 * with custom actions, and onDestroy stops the service and unregisters both receivers.
 */
package com.talvotia.aprsgo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.talvotia.aprsgo.databinding.ActivityMainBinding;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private static final String _TAG = "MainActivity";

    /**
     * Set to this in onCreate and handed to MySettings.Load and Save and to MessageBox as their
     * Context.
     */
    public Context _Context;
    /**
     * Created with the activity but filled only by Load, which onCreate runs before reading
     * _MyCall and onSettings runs again before filling the dialog.
     */
    public MySettings _Settings = new MySettings();
    /**
     * Lets the anonymous listeners below refer to the activity, since this inside them is the
     * listener object.
     */
    public MainActivity _MainActivity = this;

    /**
     * Mirrors the check mark of the keep-screen-on menu item; it starts false for every new
     * activity instance.
     */
    private boolean isScreenOn = false;
    private AppBarConfiguration appBarConfiguration;
    /**
     * Shared by createNotificationChannel and triggerNotification; the channel must exist before a
     * notification is posted to this ID.
     */
    private static final String CHANNEL_ID = "APRSgoNotificationChannel";

    /**
     * Tags the runtime permission request so onRequestPermissionsResult can tell its own results
     * apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;


    /**
     * Lines from aprsReceiver, newest at index 0, capped at 50 entries.
     */
    private List<String> actionLines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _Context = this;
        // The binding's root must be the content view before findNavController below can find the
        // nav host inside it.
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        // The graph's start destination becomes the only top-level destination, so the Up arrow is
        // hidden there and shown on deeper destinations.
        appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        // Register the BroadcastReceivers
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(gpsStatusReceiver, new IntentFilter("GPSStatusUpdate"));

        // Both receivers are registered before startAprsService runs further down, so updates
        // broadcast after the start have a listener; they stay registered until onDestroy, and the
        // action strings must match the ones the service sends.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(aprsReceiver, new IntentFilter("APRSServerClient-Update"));

        // The button asks for free status text and then requests an immediate beacon; Cancel sends
        // nothing.
        binding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Create the AlertDialog object and return it
                AlertDialog.Builder builder = new AlertDialog.Builder(_MainActivity);
                builder.setTitle("Status");

                // Set up the input
                EditText input = new EditText(_MainActivity);
                // Specify the type of input expected
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // May be empty when OK is pressed without typing; it is sent as it is.
                        String strStatus = input.getText().toString();

                        // The action string and the STATUS_TEXT key must match what APRSService
                        // reads for this request.
                        Intent intent = new Intent(_MainActivity, APRSService.class);
                        intent.setAction("com.talvotia.aprsgo.ACTION_SEND_BEACON_NOW");
                        intent.putExtra("STATUS_TEXT", strStatus);
                        startService(intent);

                        // Shown as soon as the intent is sent; it does not wait for any result
                        // from the service.
                        Snackbar.make(view, "Sending Position Beacon Now!", Snackbar.LENGTH_LONG)
                                .setAnchorView(R.id.fab)
                                .setAction("Action", null).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Create the AlertDialog and show it
                builder.show();

            }
        });

        // Loaded before the permission branch because _MyCall is read inside it.
        _Settings.Load(_Context);

        // Check permissions
        if (checkPermissions()) {
            Log.d(_TAG, "Permissions granted");

            // Get the PowerManager and check if the app is whitelisted
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            String packageName = getPackageName();
            // Only asks when the app is not already exempt, so the system settings screen opens at
            // most once per onCreate.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                // App is not whitelisted, prompt the user to disable optimizations
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }

            // A blank or NOCALL callsign counts as not configured and the user is pointed to Help
            // and Settings; the service is still started either way.
            if (_Settings._MyCall.isEmpty() || _Settings._MyCall.equals("NOCALL")) {
                new MessageBox(_Context, "Instructions", "From [menu] select [Help] for instructions and then [Settings] to setup APRSgo", 1);
            }

            // Reached only when permissions are already held; otherwise onRequestPermissionsResult
            // starts the service after the user grants them.
            startAprsService();

            createNotificationChannel();
            // The channel is created first because the notification is posted to CHANNEL_ID.
            triggerNotification();
        } else {
            Log.d(_TAG, "Permissions not granted");
            // Nothing else starts on this path; the rest of startup waits for
            // onRequestPermissionsResult.
            requestPermissions();
        }


    }

    /**
     * Each broadcast adds exactly one line, so dropping a single oldest entry keeps the list at
     * 50: the 51st line makes the size 51 and the last one is removed. The whole text is rebuilt
     * from the list each time, and only the newest line can be colored, with the Label color when
     * isTX is true; older lines lose any color they had.
     */
    private BroadcastReceiver aprsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Extract the status message from the intent
            String statusMessage = intent.getStringExtra("message");
            // A missing extra counts as not transmitted, so the newest line is left uncolored.
            final boolean isTX = intent.getBooleanExtra("isTX",false);

            Log.d(_TAG, "-------------------isTX: " + isTX);

            // Add the new status line to the list
            actionLines.add(0, statusMessage);

            // Limit the list to 50 lines
            if (actionLines.size() > 50) {
                actionLines.remove(actionLines.size() - 1);
            }

            // Use a SpannableStringBuilder to apply different formatting options
            SpannableStringBuilder spannable = new SpannableStringBuilder();

            for (int i = 0; i < actionLines.size(); i++) {
                // Each line carries its own newline, so the text ends with a newline after the
                // oldest entry.
                String line = actionLines.get(i) + "\n";

                SpannableString spannableLine = new SpannableString(line);

                // Apply formatting only to the most recent status line
                if (i == 0) {
                    if (isTX) {
                        // Color the most recent status line with the label color
                        Log.d(_TAG, "Updating TX status in MainFragment");
                        // The span covers the whole line including its newline;
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from spreading to text appended after
                        // it.
                        spannableLine.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.Label)), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                }

                spannable.append(spannableLine);
            }

            // Get a reference to the txtActions TextView
            TextView txtActions = findViewById(R.id.txtActions);

            // Check if txtActions is not null before updating
            if (txtActions != null) {
                // Set the SpannableStringBuilder content to the TextView
                txtActions.setText(spannable);
            }
        }
    };

    // BroadcastReceiver to receive the intent from the service
    private BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        // Builds one displayDashBoardData per broadcast; a missing number extra becomes 0 and a
        // missing string extra becomes null, and MainFragment receives those values as they are.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Extract GPS status information from the intent
            displayDashBoardData displayDashBoardData = new displayDashBoardData();

            // GPS status information
            displayDashBoardData.latitude = intent.getDoubleExtra("latitude", 0.0);
            displayDashBoardData.longitude = intent.getDoubleExtra("longitude", 0.0);
            displayDashBoardData.speed = intent.getFloatExtra("speed", 0.0f);
            displayDashBoardData.bearing = intent.getFloatExtra("bearing", 0.0f);
            displayDashBoardData.altitude = intent.getDoubleExtra("altitude", 0.0);

            displayDashBoardData.horizontalAccuracy = intent.getFloatExtra("horizontalAccuracy", 0.0f);
            displayDashBoardData.verticalAccuracy = intent.getFloatExtra("verticalAccuracy", 0.0f);

            // APRS server and beacon status information
            displayDashBoardData.strAprsServer = intent.getStringExtra("aprsServerName");
            displayDashBoardData.strAprsServerStatus = intent.getStringExtra("aprsServerStatus");
            displayDashBoardData.strAprsServerVerified = intent.getStringExtra("aprsServerVerified");


            // Log the updated GPS status
            Log.d(_TAG, "GPS Update - Lat: " + displayDashBoardData.latitude + ", Long: " + displayDashBoardData.longitude + ", Speed: " + displayDashBoardData.speed +
                    ", Horizontal Accuracy: " + displayDashBoardData.horizontalAccuracy +
                    ", Vertical Accuracy: " + displayDashBoardData.verticalAccuracy);

                Log.d(_TAG, "APRSSERVER: " + displayDashBoardData.strAprsServer);

            displayDashBoardData.beaconEvery = intent.getStringExtra("every");

            displayDashBoardData.beaconCounter = intent.getIntExtra("counter", 0);

            displayDashBoardData.beaconLast = intent.getStringExtra("lastbeacon");

            // Units come from the activity's settings, not from the broadcast, so a change saved
            // in onSettings shows on the next update.
            displayDashBoardData.bImperial = _Settings._bImperial;

            // Find the MainFragment
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
            if (navHostFragment != null) {
                // The primary navigation fragment is the destination currently shown; when there
                // is none, or no nav host, the update is only logged and dropped.
                MainFragment mainFragment = (MainFragment) navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
                if (mainFragment != null) {
                    // Call updateGPSStatus in MainFragment
                    Log.d(_TAG, "Updating GPS status in MainFragment");
                    mainFragment.updateGPSStatus(displayDashBoardData);
                } else {
                    Log.d(_TAG, "MainFragment not found");
                }
            } else {
                Log.d(_TAG, "NavHostFragment not found");
            }
        }
    };


    /**
     * Creates or updates the channel that triggerNotification posts to; the system keeps one
     * channel per ID, so calling this on each start does not add channels.
     */
    private void createNotificationChannel() {

        CharSequence name = "APRSgo Notifications";
        String description = "APRSgo is running in the background";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        // Register the channel with the system; you can't change the importance or
        // other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);

    }


    /**
     * Posts a fixed notification with ID 1, so a repeated call replaces the earlier one instead of
     * stacking; without POST_NOTIFICATIONS it returns without posting anything.
     */
    private void triggerNotification() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_aprsgo)
                .setContentTitle("APRSgo Notification")
                .setContentText("APRSgo is running in the background.")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManager.notify(1, builder.build());
    }

    /**
     * Ties the service's life to this activity: it is started from onCreate or
     * onRequestPermissionsResult and stopped here, then both receivers are unregistered before the
     * superclass call.
     */
    @Override
    protected void onDestroy() {

        Log.d(_TAG,"onDestroy");

        stopAprsService();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsStatusReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(aprsReceiver);

        super.onDestroy();

    }

    private void stopAprsService() {

        Log.d(_TAG,"stopAprsService");
        // Stop APRSService
        stopService(new Intent(this, APRSService.class));
    }

    /**
     * startForegroundService obliges the service to call startForeground soon after it starts, or
     * the system treats it as an error.
     */
    private void startAprsService() {
        Log.d(_TAG,"startAprsService");
        // Start APRSService
        ContextCompat.startForegroundService(this, new Intent(this, APRSService.class));
    }

    /**
     * Returns true only when fine location and FOREGROUND_SERVICE are granted and, on Android 13
     * and above, POST_NOTIFICATIONS too; below 13 notification permission counts as held.
     */
    private boolean checkPermissions() {
        Log.d(_TAG, "checkPermissions");

        boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasForegroundServicePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED;

        Log.d(_TAG, "hasFineLocation=" + hasFineLocationPermission);
        Log.d(_TAG, "hasForegroundService=" + hasForegroundServicePermission);

        boolean hasNotificationPermission = true; // Assume permission for Android versions below 33

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(_TAG, "checkPermissions: Android 13 and above");
            hasNotificationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            Log.d(_TAG, "hasNotificationPermission=" + hasNotificationPermission);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d(_TAG, "checkPermissions: Android 12 and above");
            // Only logged, not part of the result
            Log.d(_TAG, "hasForegroundLocationService=" + (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_GRANTED));
        }

        return hasFineLocationPermission &&
                hasForegroundServicePermission &&
                hasNotificationPermission;
    }



    /**
     * Asks for fine location on every version and adds POST_NOTIFICATIONS, FOREGROUND_SERVICE and
     * FOREGROUND_SERVICE_LOCATION on Android 12 and above; the user's answer arrives in
     * onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestPermissions() {

        List<String> permissionsToRequest = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(_TAG, "requestPermissions Android 13 and above");
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
            permissionsToRequest.add(Manifest.permission.FOREGROUND_SERVICE);
            permissionsToRequest.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d(_TAG, "requestPermissions Android 12 and above");
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionsToRequest.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
            permissionsToRequest.add(Manifest.permission.FOREGROUND_SERVICE);
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            Log.d(_TAG, "requestPermissions below Android 12");
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[0]),
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the user has granted them, start as onCreate does when they were already held.
        if (requestCode == PERMISSION_REQUEST_CODE && checkPermissions()) {
            // After a partial grant nothing starts until a later onCreate checks again; the
            // battery prompt and callsign instructions are shown only from onCreate, not here.
            startAprsService();

            createNotificationChannel();
            triggerNotification();
        }
    }

    /**
     * Lets the toolbar Up arrow pop the nav back stack, falling back to the default behaviour when
     * the controller has nothing to go up to.
     */
    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
     return true;
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            onSettings();
            return true;

        }
        else if (id == R.id.action_help) {

            // Open the website in a browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/aprsgo/Index"));
            startActivity(intent);

            return true;
        }

        else if (id == R.id.action_keep_screen_on) {
            // The new state is the opposite of the current check mark: an unchecked item gives
            // isScreenOn true and adds FLAG_KEEP_SCREEN_ON, which applies to this window only.
            isScreenOn = !item.isChecked(); // Toggle the screen state

            item.setChecked(isScreenOn);
            if (isScreenOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used when the saved server is not in the list; the device locale's country picks the entry,
     * e.g. country JP selects the Asia entry, and an empty or unlisted country falls to
     * Europe&Africa. Each value must equal an entry of R.array.aprs_servers character for
     * character, since getPosition compares whole strings; a value not found leaves the spinner on
     * its first item.
     */
    private void setDefaultAPRSServerBasedOnCountry(ArrayAdapter<CharSequence> adapter, Spinner spinner) {
        Locale locale = Locale.getDefault();

        String value =  "euro.aprs2.net:14580;Europe&Africa";
        switch (locale.getCountry()) {
            case "US":
            case "CA":
            case "MX":
                value = "noam.aprs2.net:14580;North America";
                break;
            case "BR":
            case "AR":
            case "CL":
                value = "soam.aprs2.net:14580;South America";
                break;
            case "IN":
            case "CN":
            case "JP":
            case "KR":
            case "SG":
                value = "asia.aprs2.net:14580;Asia";
                break;
            case "AU":
            case "NZ":
                value = "aunz.aprs2.net:14580;Australia";
                break;
            default:
                value = "euro.aprs2.net:14580;Europe&Africa";
                break;
        }

        int position = adapter.getPosition(value);
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    /**
     * Reloads settings so the dialog starts from what was last saved and fills each widget; only
     * OK copies the widgets back, saves them and tells the service, while Cancel leaves _Settings
     * as loaded.
     */
    public void onSettings() {

        _Settings.Load(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the AlertDialog supplies the container.
        View dialogView = inflater.inflate(R.layout.dlg_settings, null);
        Spinner spinnerIconText = dialogView.findViewById(R.id.spinnerIconText);
        Spinner spinnerBeaconingIntervals = dialogView.findViewById(R.id.spinnerBeaconingIntervals);
        Spinner spinnerAPRSservers = dialogView.findViewById(R.id.spinnerAPRSservers);
        EditText editTextMyCall = dialogView.findViewById(R.id.editTextMyCall);
        EditText editTextPassword = dialogView.findViewById(R.id.editTextPassword);
        RadioGroup radioGroupUnits = dialogView.findViewById(R.id.radioGroupUnits);
        CheckBox checkBoxBeepOnTX = dialogView.findViewById(R.id.checkBoxBeepOnTX);

        // Load saved values into the EditText widgets
        editTextMyCall.setText(_Settings._MyCall);
        editTextPassword.setText(_Settings._MyPass);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.aprs_servers, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerAPRSservers.setAdapter(adapter);

        // Select the saved APRS server, or the country's default when it is not in the list
        int position = adapter.getPosition(_Settings._APRSServerFull);
        if (position >= 0) {
            spinnerAPRSservers.setSelection(position);
        } else {
            setDefaultAPRSServerBasedOnCountry(adapter, spinnerAPRSservers);
        }

        // The icon spinner shows the settings' icon list; the saved icon is found by comparing
        // each model's Type with _APRSIcon, and when none matches the spinner stays on its first
        // entry.
        StationIconAdapter stationIconAdapter = new StationIconAdapter(this, _Settings._StationIcons);
        spinnerIconText.setAdapter(stationIconAdapter);

        // Find the index of the desired icon type
        int iconIndex = -1;
        for (int i = 0; i < stationIconAdapter.getCount(); i++) {
            StationIconModel icon = stationIconAdapter.getItem(i);
            if (icon != null && icon.Type.equals(_Settings._APRSIcon)) {
                iconIndex = i;
                break;
            }
        }

        if (iconIndex >= 0) {
            spinnerIconText.setSelection(iconIndex);
        }

        // Populate the Spinner
        ArrayAdapter<BeaconInterval> beaconIntervalAdapter = new ArrayAdapter<BeaconInterval>(this, android.R.layout.simple_spinner_item, BeaconInterval.values());
        beaconIntervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBeaconingIntervals.setAdapter(beaconIntervalAdapter);

        // Set the selected item based on the stored value
        int beaconIntervalPosition = beaconIntervalAdapter.getPosition(_Settings._BeaconInterval);
        if (beaconIntervalPosition >= 0) {
            spinnerBeaconingIntervals.setSelection(beaconIntervalPosition);
        }

        // Any value other than imperial checks metric, so one button is always checked when the
        // dialog opens.
        if (_Settings._bImperial)
            radioGroupUnits.check(R.id.radioImperial);
        else
            radioGroupUnits.check(R.id.radioMetric);
        checkBoxBeepOnTX.setChecked(_Settings._bBeepOnTX);


        // Create an AlertDialog with the custom layout
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle("Settings")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        _Settings._MyCall = editTextMyCall.getText().toString();
                        _Settings._MyPass = editTextPassword.getText().toString();
                        // Stores the full entry text, the same form getPosition looks up when the
                        // dialog opens.
                        _Settings._APRSServerFull = spinnerAPRSservers.getSelectedItem().toString();
                        _Settings._BeaconInterval = (BeaconInterval) spinnerBeaconingIntervals.getSelectedItem();
                        StationIconModel selectedItem = (StationIconModel) spinnerIconText.getSelectedItem();
                        // Icon type and symbol are copied from the same model so they stay
                        // consistent with each other.
                        _Settings._APRSIcon = selectedItem.Type;
                        _Settings._APRSSymbol = selectedItem.aprsSymbol;

                        int selectedRadioId = radioGroupUnits.getCheckedRadioButtonId();

                        // Anything but the metric button counts as imperial.
                        if (selectedRadioId == R.id.radioMetric) {
                            _Settings._bImperial = false;
                        } else {
                            _Settings._bImperial = true;
                        }

                        _Settings._bBeepOnTX = checkBoxBeepOnTX.isChecked();


                        // Saved before the intent goes out, so the new values are already stored
                        // when the service receives ACTION_SETTINGS_CHANGED.
                        _Settings.Save(_Context);

                        // Notify the service that the settings changed
                        Intent intent = new Intent(_MainActivity, APRSService.class);
                        intent.setAction("com.talvotia.aprsgo.ACTION_SETTINGS_CHANGED");
                        startService(intent);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();

        dialog.show();
    }

}
