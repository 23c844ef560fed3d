// Stand-in for Google Maps' Marker: a marker on a map, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable showInfoWindow;

    /** showInfoWindow is run by showInfoWindow(); the map that made the marker gives it. */
    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        this.options = options;
        this.showInfoWindow = showInfoWindow;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** Opens this marker's info window on the map, closing any other. */
    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
