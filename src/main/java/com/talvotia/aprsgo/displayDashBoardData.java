/*
 * Mutable holder for one dashboard refresh: the GPS fix, server status text, beacon timing and
 * counter, and the units flag; it has no behaviour.
 */
package com.talvotia.aprsgo;

public class displayDashBoardData {

    public double latitude;
    public double longitude;
    public float horizontalAccuracy;
    public float speed;
    public float bearing;
    public double altitude;
    public float verticalAccuracy;
    public String strAprsServer;
    public String strAprsServerStatus;
    public String strAprsServerVerified;
    public String beaconEvery;
    public String beaconLast;
    public int beaconCounter;
    public boolean bImperial;

    public displayDashBoardData() {

    }
}
