/*
 * Shows one place taken from the Serializable "feed" extra. The collapsing app bar is half the
 * screen tall and titled with the place name, PlaceDetailsRequest loads details into the details
 * layout, and a map puts a marker on the place's coordinates. Details and map are set up only when
 * Google Play services reports success. The MapView's lifecycle calls are forwarded from this
 * activity's own callbacks.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Models.PlaceFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.api.PlaceDetailsRequest;

public class PlaceDetailsActivity extends BaseActivity {

    private LinearLayout detailsLayout;
    private GoogleMap googleMap;
    private PlaceFeedItem place;
    private MapView mapView;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private ProgressBar progressBar;

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.cpv);
        detailsLayout = (LinearLayout) findViewById(R.id.ll_placedetails);
        mapView = (MapView) findViewById(R.id.map);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_details);

        initViews();

        setSupportActionBar(toolbar);

        try {
            // A missing or wrong extra leaves place null; the later uses inside try blocks swallow
            // that.
            place = (PlaceFeedItem) getIntent().getExtras().getSerializable("feed");
        } catch (Exception ex) {
        }

        //Setting Height of AppBarLayout as half of Screen Height
        float height = getResources().getDisplayMetrics().heightPixels / 2;
        // heightPixels / 2 is integer division done before the float, so 1921 pixels gives 960.
        // The params object is changed in place and takes effect at the next layout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        layoutParams.height = (int) height;
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // The title and its styles are applied again on every offset change. If place is null, the
        // exception is caught and the title stays unset.
        AppBarLayout.OnOffsetChangedListener appBarListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                try {
                    collapsingToolbar.setTitle(place.getName());
                    collapsingToolbar.setExpandedTitleTextAppearance(R.style.txt_setting);
                    collapsingToolbar.setExpandedTitleTypeface(Application.typeface);
                    collapsingToolbar.setCollapsedTitleTextAppearance(R.style.txt_setting);
                    collapsingToolbar.setCollapsedTitleTypeface(Application.typeface);
                    collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
                    collapsingToolbar.setExpandedTitleTextColor(ColorStateList.valueOf(Color.parseColor("#454545")));
                } catch (Exception ex) {
                }
            }
        };
        appBar.addOnOffsetChangedListener(appBarListener);
        layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        // Replaces the app bar's behavior with one whose drag callback refuses, so the bar cannot
        // be dragged by touching it directly.
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        layoutParams.setBehavior(behavior);

        // MapView needs onCreate forwarded with the saved state before its other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        // Status 0 is ConnectionResult.SUCCESS; 1 and 2 mean the service is missing or needs an
        // update. Those, and any other status, skip both the details and the map.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        switch (status) {
            case 1:
            case 2:

                break;
            case 0:

                // Loading place details ...
                PlaceDetailsRequest detailsRequest = new PlaceDetailsRequest(this, place.getId(), progressBar, detailsLayout);
                detailsRequest.loadDetails();

                // Resumes the map now, and onResume does it again when the activity resumes.
                mapView.onResume();

                // Initializes the maps library so the factory classes used in the callback below
                // are ready.
                com.google.android.gms.maps.MapsInitializer.initialize(this);

                mapView.getMapAsync(googleMap -> {
                    PlaceDetailsActivity.this.googleMap = googleMap;
                    // Place marker on the map.
                    try {
                        // Latitude and longitude are strings parsed as doubles. A non-numeric or
                        // null value throws, and the catch leaves the map with no marker and no
                        // camera move.
                        CameraPosition position = new CameraPosition.Builder()
                                .target(new LatLng(Double.parseDouble(place.getLatitude()),
                                        Double.parseDouble(place.getLongitude())))
                                .zoom(14.0F).build();
                        // The snippet comes from the "Location" preference, or is empty if it is
                        // not stored.
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(place.getLatitude()),
                                        Double.parseDouble(place.getLongitude())))
                                .title(place.getName())
                                .snippet(Application.preferences.getString("Location", ""));
                        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.placeholder));
                        PlaceDetailsActivity.this.googleMap.addMarker(markerOptions);
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude())))
                                .zoom(14.0F).build();

                        PlaceDetailsActivity.this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position));
                        PlaceDetailsActivity.this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } catch (Exception ex) {
                    }

                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is told of each lifecycle step by the matching override here.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
