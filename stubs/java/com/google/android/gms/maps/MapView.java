// Stand-in for Google Maps' MapView (com.google.android.gms.maps): a plain map with no tiles. It
// draws a plain background with the markers of its GoogleMap (and the open info window) in the
// Web Mercator projection of the camera. Dragging moves the map, pinching or a double tap zooms,
// and a tap is reported as a click on a marker or on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Draws the markers of its GoogleMap at their Web Mercator positions and turns touches into camera
 * moves and clicks. It extends a plain View, unlike the Google Maps MapView, which is a
 * FrameLayout, so no child views can be added to it.
 */
public class MapView extends View {
    private static final int BACKGROUND = Color.rgb(0xE8, 0xE6, 0xDF);
    private static final int DEFAULT_ICON = 0;

    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private final float density;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
                map.target = toLatLng(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                map.zoom = Math.min(GoogleMap.MAX_ZOOM, map.zoom + 1);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                Marker marker = markerAt(event.getX(), event.getY());
                if (marker != null) {
                    map.onMarkerClick(marker);
                } else {
                    map.onMapClick(toLatLng(event.getX(), event.getY()));
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = map.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                map.zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
                invalidate();
                return true;
            }
        });
    }

    // The stand-in has no tiles to load or release, so the lifecycle calls have nothing to do.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** Hands the map to the callback on the main thread, after the current work. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(map));
    }

    /** Width and height of the whole world in pixels at the camera's zoom. */
    private double worldSize() {
        return 256 * density * Math.pow(2, map.zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float screenX(LatLng point) {
        return (float) (getWidth() / 2.0 + worldX(point.longitude) - worldX(map.target.longitude));
    }

    private float screenY(LatLng point) {
        return (float) (getHeight() / 2.0 + worldY(point.latitude) - worldY(map.target.latitude));
    }

    private LatLng toLatLng(float x, float y) {
        double worldX = worldX(map.target.longitude) + x - getWidth() / 2.0;
        double worldY = worldY(map.target.latitude) + y - getHeight() / 2.0;
        double longitude = worldX / worldSize() * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
        return new LatLng(latitude, longitude);
    }

    /** The topmost marker whose icon is under the point, or null. */
    private Marker markerAt(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            MarkerOptions options = map.markerOptions.get(i);
            Bitmap icon = icon(options);
            float left = screenX(options.getPosition()) - options.getAnchorU() * icon.getWidth();
            float top = screenY(options.getPosition()) - options.getAnchorV() * icon.getHeight();
            if (x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight()) {
                return map.markers.get(i);
            }
        }
        return null;
    }

    /** The marker's icon, drawn once per resource; a red dot when it has none. */
    private Bitmap icon(MarkerOptions options) {
        // A marker without an icon gets a plain red circle, not the red pin that Google Maps draws
        // by default.
        int resourceId = options.getIcon() != null ? options.getIcon().getResourceId() : DEFAULT_ICON;
        Bitmap icon = icons.get(resourceId);
        if (icon == null) {
            int size = Math.round(32 * density);
            Drawable drawable = resourceId != DEFAULT_ICON ? AppCompatResources.getDrawable(getContext(), resourceId) : null;
            int width = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
            int height = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
            icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            } else {
                Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
                dot.setColor(Color.RED);
                canvas.drawCircle(width / 2f, height / 2f, width / 2f, dot);
            }
            icons.put(resourceId, icon);
        }
        return icon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        float infoX = 0, infoY = 0;
        for (int i = 0; i < map.markers.size(); i++) {
            MarkerOptions options = map.markerOptions.get(i);
            Bitmap icon = icon(options);
            float left = screenX(options.getPosition()) - options.getAnchorU() * icon.getWidth();
            float top = screenY(options.getPosition()) - options.getAnchorV() * icon.getHeight();
            canvas.drawBitmap(icon, left, top, paint);
            if (map.markers.get(i) == map.infoWindowMarker) {
                infoX = left + icon.getWidth() / 2f;
                infoY = top;
            }
        }
        if (map.infoWindow != null) {
            canvas.drawBitmap(map.infoWindow, infoX - map.infoWindow.getWidth() / 2f,
                    infoY - map.infoWindow.getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only panning, pinch zoom and double-tap zoom are handled. Google Maps also rotates and
        // tilts the camera with two-finger gestures; this stub has neither bearing nor tilt.
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
