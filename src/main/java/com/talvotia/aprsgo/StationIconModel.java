/*
 * Plain record of one selectable station icon: display name, APRS symbol character and drawable
 * id.
 */
package com.talvotia.aprsgo;

public class StationIconModel {
    public String Type;
    public String aprsSymbol;
    public int ImageResID;

    public StationIconModel(String type, String aprsSymbol, int imageResID) {
        this.Type = type;
        this.aprsSymbol = aprsSymbol;

        this.ImageResID = imageResID;
    }
}
