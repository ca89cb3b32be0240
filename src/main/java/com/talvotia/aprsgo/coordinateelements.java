/*
 * Splits a decimal-degree latitude or longitude into whole degrees, decimal minutes and a sign,
 * which is the form APRS positions use; the constructor converts at once.
 */
package com.talvotia.aprsgo;

import android.util.Log;

public class coordinateelements {

    public int Degrees;
    public double Minutes;
    public int sign;

    public coordinateelements(double ddlatlon) {
        Log.d("coordinateelements", "constructor");
        ConvertDDtoAPRS(ddlatlon);
    }

    public void ConvertDDtoAPRS(double ddlatlon)
    {
        Log.d("coordinateelements", "ConvertDDtoAPRS=" + ddlatlon);

        Degrees = (int)Math.abs(ddlatlon);
        // Example: -12.5 gives Degrees 12, Minutes 30.0 and sign -1.
        Minutes = ( Math.abs(ddlatlon) - Degrees) * 60;
        if ( ddlatlon < 0 )
            sign = -1;
        else
            sign = 1;

    }
}
