// Stand-in for Google Play services location: how often FusedLocationProviderClient asks the
// platform's LocationManager for fixes.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = Priority.PRIORITY_HIGH_ACCURACY;

    long intervalMillis;
    long minUpdateIntervalMillis;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        minUpdateIntervalMillis = millis;
        return this;
    }

    /** Every priority takes its fixes from the GPS provider here. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public static final class Builder {

        private final LocationRequest request = new LocationRequest();

        public Builder(int priority, long intervalMillis) {
            request.setPriority(priority).setInterval(intervalMillis);
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            request.setFastestInterval(millis);
            return this;
        }

        public LocationRequest build() {
            return request;
        }
    }
}
