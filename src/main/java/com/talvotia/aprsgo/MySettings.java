/*
 * Holds the user's settings as public fields, reads and writes them in a private SharedPreferences
 * file, and supplies the list of station icons to choose from. Load fills the settings fields from
 * stored keys with defaults, stripping spaces from the call sign, passcode and symbol. Save writes
 * them back, but it takes the server host, port and region from the combined _APRSServerFull
 * string, so that string, not _APRSServer, decides what server is stored. The beacon helpers turn
 * the selected BeaconInterval into milliseconds and pass speed and bearing to it.
 */
package com.talvotia.aprsgo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class MySettings {

    /**
     * Kept without spaces and in upper case; "NOCALL" when nothing usable was saved.
     */
    public String _MyCall;
    /**
     * Passcode; "-1" when nothing usable was saved. Save logs it only as asterisks.
     */
    public String _MyPass;

    public String _APRSServer;

    public int _APRSServerPort;
    /**
     * Combined "host:port;region" text, e.g. "euro.aprs2.net:14580;Europe-Africa". Load builds it
     * from three keys and Save splits it back, so it must keep both separators.
     */
    public String _APRSServerFull;

    public String _APRSSymbol;
    /**
     * Name of the chosen icon, matching a Type in _StationIcons; "Jogger" by default.
     */
    public String _APRSIcon;

    public BeaconInterval _BeaconInterval;

    public boolean _bImperial = false;
    public boolean _bBeepOnTX = false;

    public ArrayList<StationIconModel> _StationIcons = new ArrayList<StationIconModel>();

    /**
     * Each entry pairs a display name with the APRS symbol character sent for it and a drawable.
     * Load's default symbol "[" matches the first entry, Jogger.
     */
    public MySettings()
    {
        _StationIcons = new ArrayList<StationIconModel>();
        _StationIcons.add(new StationIconModel("Jogger", "[", R.drawable.ic_jogger));
        _StationIcons.add(new StationIconModel("Car", ">", R.drawable.ic_car));
        _StationIcons.add(new StationIconModel("MotorCycle", "<", R.drawable.ic_motorcycle));
        _StationIcons.add(new StationIconModel("Bicycle", "b", R.drawable.ic_bicycle));

        _StationIcons.add(new StationIconModel("Van", "v", R.drawable.ic_van));
        _StationIcons.add(new StationIconModel("Jeep", "j", R.drawable.ic_jeep));
        _StationIcons.add(new StationIconModel("Truck", "k", R.drawable.ic_truck));
        _StationIcons.add(new StationIconModel("Truck (18-wheeler)", "u", R.drawable.ic_semi_truck));

        _StationIcons.add(new StationIconModel("Recreation Vehicle", "R", R.drawable.ic_bicycle));

        // The Java literal "\\" is a single backslash character.
        _StationIcons.add(new StationIconModel("Aircraft Small", "\\", R.drawable.ic_aircraft));
        _StationIcons.add(new StationIconModel("Mobile Satellite station", "(", R.drawable.ic_car_sat));

        _StationIcons.add(new StationIconModel("SnowMobile", ")", R.drawable.ic_snowmobile));
        _StationIcons.add(new StationIconModel("RailRoad Engine", "=", R.drawable.ic_steam_engine));
        _StationIcons.add(new StationIconModel("Canoe", "C", R.drawable.ic_canoe));
        _StationIcons.add(new StationIconModel("Balloon", "O", R.drawable.ic_balloon));
        _StationIcons.add(new StationIconModel("Space Shuttle", "S", R.drawable.ic_space_shuttle));
        _StationIcons.add(new StationIconModel("Bus", "U", R.drawable.ic_bus));
        _StationIcons.add(new StationIconModel("Helicopter", "X", R.drawable.ic_helicopter));
        _StationIcons.add(new StationIconModel("Yacht(sail boat)", "Y", R.drawable.ic_sailing_ship));
        _StationIcons.add(new StationIconModel("Large Aircraft", "^", R.drawable.ic_airplane));

        _StationIcons.add(new StationIconModel("Ambulance", "a", R.drawable.ic_ambulance));
        _StationIcons.add(new StationIconModel("Horse", "e", R.drawable.ic_horseback));
        _StationIcons.add(new StationIconModel("Fire Truck", "f", R.drawable.ic_fire_truck));
        _StationIcons.add(new StationIconModel("Rover(puppy dog)", "p", R.drawable.ic_dog));
        _StationIcons.add(new StationIconModel("Ship(Power boat)", "s", R.drawable.ic_cruise_ship));
    }

    public void Load(Context context ) {
        SharedPreferences prefs = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        // Example: a stored " oh2 abc" loads as "OH2ABC".
        _MyCall = prefs.getString("mycall", "NOCALL").replace(" ", "").toUpperCase();
        _MyPass = prefs.getString("mypass", "-1").replace(" ", "");
        _APRSSymbol = prefs.getString("aprs_symbol", "[").replace(" ", "");

        _APRSServer = prefs.getString("aprs_server", "euro.aprs2.net");
        // The port is stored as an int, so this key must be read and written with the int methods.
        _APRSServerPort = prefs.getInt("aprs_server_port", 14580);

        String strRegion = prefs.getString("aprs_region", "Europe-Africa");

        // With the defaults this gives "euro.aprs2.net:14580;Europe-Africa".
        _APRSServerFull = _APRSServer + ":" + _APRSServerPort + ";" + strRegion;

        _APRSIcon = prefs.getString("aprs_icon", "Jogger");

        // The stored value is the ordinal written by Save. Nothing saved yet gives ordinal 0,
        // smart beaconing.
        _BeaconInterval = BeaconInterval.values()[prefs.getInt("beacon_interval", 0)];

        _bImperial = prefs.getBoolean("units", false);
        // Beep on transmit is on if never saved, while the units flag is off (not imperial).
        _bBeepOnTX = prefs.getBoolean("beepontx", true);
    }

    public void Save( Context context ) {

        SharedPreferences prefs = context.getSharedPreferences("MyAppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A value of only spaces counts as blank and is stored as "NOCALL".
        if (_MyCall == null || _MyCall.trim().isEmpty()) {
            editor.putString("mycall", "NOCALL");
        }
        else {
            editor.putString("mycall", _MyCall.replace(" ", "").toUpperCase());
        }
        if (_MyPass == null || _MyPass.trim().isEmpty()) {
            editor.putString("mypass", "-1");
        }
        else {
            editor.putString("mypass", _MyPass.replace(" ", ""));
        }

        // If _APRSServerFull is null or lacks either separator, the region falls back to
        // Europe-Africa and the host and port fields are overwritten with euro.aprs2.net and
        // 14580.
        String strRegional = "Europe-Africa";
        if ( _APRSServerFull != null && _APRSServerFull.contains(":") && _APRSServerFull.contains(";") )
        {
            // Splits on either separator: "euro.aprs2.net:14580;Europe-Africa" gives host, "14580"
            // and region. A port that is not a number makes parseInt throw NumberFormatException,
            // which Save does not catch, so apply is never reached and nothing is stored.
            String[] APRSServerElements = _APRSServerFull.split("[:;]");
            _APRSServer = APRSServerElements[0];
            _APRSServerPort = Integer.parseInt(APRSServerElements[1]);
            strRegional = APRSServerElements[2];
            editor.putString("aprs_region", strRegional);
        }
        else {
            _APRSServer = "euro.aprs2.net";
            _APRSServerPort = 14580;
            editor.putString("aprs_region", strRegional);
        }

        editor.putString("aprs_server", _APRSServer);
        editor.putInt("aprs_server_port", _APRSServerPort);
        editor.putString("aprs_symbol", _APRSSymbol.replace(" ", ""));
        editor.putString("aprs_icon", _APRSIcon);
        // Saved as an ordinal, so reordering the BeaconInterval constants changes what an earlier
        // save loads as.
        editor.putInt("beacon_interval", _BeaconInterval.ordinal());
        editor.putBoolean("units", _bImperial);
        editor.putBoolean("beepontx", _bBeepOnTX);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();

        Log.d("Settings", "Settings saved:");
        // Log the saved settings
        Log.d("Settings", "_MyCall: " + _MyCall);
        Log.d("Settings", "_MyPass: ***");
        Log.d("Settings", "_APRSServer: " + _APRSServer);
        Log.d("Settings", "_APRSServerPort: " + _APRSServerPort);
        Log.d("Settings", "_APRSServerFull: " + _APRSServerFull);
        Log.d("Settings", "_APRSSymbol: " + _APRSSymbol);
        Log.d("Settings", "_APRSIcon: " + _APRSIcon);
        Log.d("Settings", "_BeaconInterval: " + _BeaconInterval);
    }
    /**
     * Minutes of -1 means there is no fixed period, and the fastest interval, 60 000 ms, is used.
     * Otherwise, for example, 5 minutes gives 300 000 ms.
     */
    public long getBeaconInterval() {
        if ( _BeaconInterval.getMinutes() == -1 )
            return getFastestInterval();
        else
            return 1000 * 60 * _BeaconInterval.getMinutes(); // milliseconds in a minute
    }
    /**
     * Delegates to the selected BeaconInterval constant. Enum constants are shared, so any state
     * it keeps is shared by every MySettings instance.
     */
    public void adjustBeaconInterval(double speed, float bearing) {
        Log.d("Settings", "adjustBeaconInterval:speed= " + speed);
        _BeaconInterval.adjustBeaconInterval(speed, bearing);
    }
    /**
     * The cast makes the product long; the result is 60 000 ms.
     */
    public long getFastestInterval() {
        return (long) 1000 * 60; // milliseconds in a minute
    }
}
