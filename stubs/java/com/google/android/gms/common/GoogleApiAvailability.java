// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common, in
// play-services-base). The maps here are the stand-in in com.google.android.gms.maps, which needs
// no Google Play services, so the check always reports ConnectionResult.SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
