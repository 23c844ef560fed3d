// Stand-in for Google Maps' MapsInitializer. The stand-in map needs no set-up, so initialising
// always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    /** Returns ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
