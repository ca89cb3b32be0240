/*
 * Shows the dashboard that MainActivity pushes into it: updateGPSStatus takes one
 * displayDashBoardData snapshot and writes formatted position, accuracy, speed, bearing, altitude,
 * server and beacon fields into the cards of its view binding. Latitude and longitude become
 * APRS-style degree-minute strings, and speed and altitude are shown in metric or imperial units
 * by the snapshot's bImperial flag. The binding exists only between onCreateView and
 * onDestroyView, so updates have to arrive while the view is alive.
 */
package com.talvotia.aprsgo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talvotia.aprsgo.databinding.FragmentMainBinding;

import java.util.Locale;

public class MainFragment extends Fragment {

    /**
     * Cleared in onDestroyView so the fragment holds no views after they are destroyed.
     */
    private FragmentMainBinding binding;
    private TextView _coordinatesTextView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentMainBinding.inflate(inflater, container, false);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Called from MainActivity's GPS receiver on the main thread for each dashboard broadcast;
     * each call overwrites every field shown, so nothing from an earlier update is kept.
     */
    public void updateGPSStatus(displayDashBoardData displayDashBoardData) {

                    Log.d("MainFragment", "latitude: " + displayDashBoardData.latitude);
                    Log.d("MainFragment", "longitude: " + displayDashBoardData.longitude);

                    Log.d("MainFragment", "horizontalAccuracy: " + displayDashBoardData.horizontalAccuracy);
                    Log.d("MainFragment", "speed: " + displayDashBoardData.speed);

                    Log.d("MainFragment", "strAprsServer: " + displayDashBoardData.strAprsServer);
                    Log.d("MainFragment", "strAprsServerStatus: " + displayDashBoardData.strAprsServerStatus);
                    Log.d("MainFragment", "strAprsServerVerified: " + displayDashBoardData.strAprsServerVerified);

                    Log.d("MainFragment", "beaconCounter: " + displayDashBoardData.beaconCounter);
                    Log.d("MainFragment", "beaconEvery: " + displayDashBoardData.beaconEvery);
                    Log.d("MainFragment", "beaconLast: " + displayDashBoardData.beaconLast);


        // Format the coordinates for APRS with zero-padded degrees and minutes
        coordinateelements ce = new coordinateelements(displayDashBoardData.latitude);
        String degStringLat = String.format("%02d", ce.Degrees);
        // Locale.US keeps the decimal point a dot whatever the device language.
        String minStringLat = String.format(Locale.US, "%05.2f", ce.Minutes);
        String strAPRSLat = degStringLat + minStringLat;

        if (ce.sign == 1)
            strAPRSLat = strAPRSLat + "N";
        else
            strAPRSLat = strAPRSLat + "S";

        Log.d("MainFragment", "strAPRSLatitude: " + strAPRSLat);

        // Convert longitude from DD to APRS and get its sign
        ce.ConvertDDtoAPRS(displayDashBoardData.longitude);
        // Longitude uses three degree digits, e.g. Degrees 12 and Minutes 3.25 give 01203.25, then
        // E or W by sign.
        String degStringLong = String.format("%03d", ce.Degrees);
        String minStringLong = String.format(Locale.US,"%05.2f",ce.Minutes);
        String strAPRSLong = degStringLong + minStringLong;

        if (ce.sign == 1)
            strAPRSLong = strAPRSLong + "E";
        else
            strAPRSLong = strAPRSLong + "W";

        Log.d("MainFragment", "strAPRSLongitude: " + strAPRSLong);

        binding.cardGPS.gpsLatlon.setText(strAPRSLat + " " + strAPRSLong);

        // Uses the default locale, so the decimal separator follows the device language; e.g. 4.0
        // and 6.5 give 4.0m/6.5m.
        String strAccuracy = String.format("%.1fm/%.1fm",  displayDashBoardData.horizontalAccuracy,  displayDashBoardData.verticalAccuracy);
        Log.d("MainFragment", "strAccuracy: " + strAccuracy);
        binding.cardGPS.gpsAccuracy.setText(strAccuracy);

        String strSpeed;

        // Speed is converted as metres per second (x2.23694 for mph, x3.6 for km/h) and altitude
        // as metres (x3.28084 for feet), e.g. 10 gives 22.4 mph or 36.0 km/h; bearing and altitude
        // are truncated to int, so bearing 7.9 shows 007.
        if (displayDashBoardData.bImperial) {
            strSpeed = String.format("%s | %s° | %s",String.format("%.1f mph", displayDashBoardData.speed * 2.23694),String.format("%03d", (int)displayDashBoardData.bearing), String.format("%d ft", (int)( displayDashBoardData.altitude * 3.28084)));
        }
        else {
            strSpeed = String.format("%s | %s° | %s",String.format("%.1f km/h", displayDashBoardData.speed *3.6),String.format("%03d", (int)displayDashBoardData.bearing), String.format("%d m", (int)(displayDashBoardData.altitude)));

        }

        binding.cardGPS.gpsSpeed.setText(strSpeed);
        binding.cardAprsServer.aprsSrvUrl.setText(displayDashBoardData.strAprsServer);

        Log.d("MainFragment", "strAprsServer: " + displayDashBoardData.strAprsServer);

        binding.cardAprsServer.aprsSrvStatus.setText(displayDashBoardData.strAprsServerStatus);

        Log.d("MainFragment", "strAprsServerStatus: " + displayDashBoardData.strAprsServerStatus);

        // Only the exact text Connected gets the Connected color; any other status gets the
        // Disconnected color.
        if (displayDashBoardData.strAprsServerStatus.equals("Connected"))
            binding.cardAprsServer.aprsSrvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.Connected));
        else
            binding.cardAprsServer.aprsSrvStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.Disconnected));


        binding.cardAprsServer.aprsSrvVerified.setText(displayDashBoardData.strAprsServerVerified);
        Log.d("MainFragment", "strAprsServerVerified: " + displayDashBoardData.strAprsServerVerified);

        String strCount = String.format("%d", displayDashBoardData.beaconCounter);
        binding.cardBeacon.beaconCounter.setText(strCount);
        Log.d("MainFragment", "beaconCounter: " + displayDashBoardData.beaconCounter);

        binding.cardBeacon.beaconEvery.setText(displayDashBoardData.beaconEvery);
        Log.d("MainFragment", "beaconEvery: " + displayDashBoardData.beaconEvery);

        binding.cardBeacon.beaconLasttime.setText(displayDashBoardData.beaconLast);
        Log.d("MainFragment", "beaconLast: " + displayDashBoardData.beaconLast);

    }

}
