// Stand-in for Google Play services location (com.google.android.gms:play-services-location).
// The fused provider lives in the Play services app on a phone and cannot run here; this stand-in
// takes its fixes from the platform's LocationManager (GPS provider) instead.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
