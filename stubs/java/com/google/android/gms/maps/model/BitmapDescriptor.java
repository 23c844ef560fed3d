// Stand-in for Google Maps' BitmapDescriptor: the image of a marker, as a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource the map draws for a marker with this icon. */
    public int getResourceId() {
        return resourceId;
    }
}
