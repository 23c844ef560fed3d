// Stand-in for Google Maps' GoogleMap: the markers and camera of a MapView, and the listeners
// told of clicks on markers and on the map. A marker click that no listener consumes centres the
// map on the marker and opens its info window.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {

        /** The whole info window, or null for the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The inside of the default frame, or null for the marker's title. */
        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {

        /** Returns true when the click was handled, so the default behaviour does not run. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    final List<MarkerOptions> markerOptions = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = MIN_ZOOM;
    /** The marker whose info window is open, and that window drawn as a bitmap. */
    Marker infoWindowMarker;
    Bitmap infoWindow;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        // The marker opens its info window on this map.
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> showInfoWindow(marker[0]));
        markers.add(marker[0]);
        markerOptions.add(options);
        mapView.invalidate();
        return marker[0];
    }

    /** Moves the camera at once. */
    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (update.zoom != null) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        mapView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition.Builder().target(target).zoom(zoom).build();
    }

    /** Removes every marker and the open info window. */
    public void clear() {
        markers.clear();
        markerOptions.clear();
        infoWindowMarker = null;
        infoWindow = null;
        mapView.invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void onMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            showInfoWindow(marker);
        }
    }

    /** A click on the map away from the markers closes the info window. */
    void onMapClick(LatLng latLng) {
        infoWindowMarker = null;
        infoWindow = null;
        mapView.invalidate();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    /** Draws the marker's info window, from the adapter's views or the title, for the map to show. */
    private void showInfoWindow(Marker marker) {
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView title = new TextView(mapView.getContext());
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                contents = title;
            }
            FrameLayout frame = new FrameLayout(mapView.getContext());
            int padding = Math.round(8 * mapView.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        window.measure(unspecified, unspecified);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        infoWindow = Bitmap.createBitmap(Math.max(1, window.getMeasuredWidth()),
                Math.max(1, window.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(infoWindow));
        infoWindowMarker = marker;
        mapView.invalidate();
    }
}
