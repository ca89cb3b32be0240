// Stand-in for Google Play services location: receives the fixes that FusedLocationProviderClient
// takes from the platform's LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
