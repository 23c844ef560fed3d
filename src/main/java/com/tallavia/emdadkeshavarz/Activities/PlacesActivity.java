/*
 * Lists places that PlaceListLoader fetches one page at a time into the shared places list, which
 * backs PlaceFeedAdapter and is also drawn as map markers in map mode. Search text, the spinner's
 * unit choice and a city picked from the local zone table are all stored in filters. Each of these
 * changes resets pageNumber to 0, clears places and calls loadPlaces, which adds the title, page
 * counter and stored coordinates before it sends the request. Scrolling near the end appends a
 * null placeholder row and asks for the next page; the callback removes that placeholder, appends
 * the new rows and redraws the markers when mapMode is on. Tapping a marker records its id, name
 * and position, which the details button sends to PlaceDetailsActivity.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.DividerItemDecoration;
import com.tallavia.emdadkeshavarz.CustomViews.WaveAnimateView;
import com.tallavia.emdadkeshavarz.Fragments.PlaceRegisterFragment;
import com.tallavia.emdadkeshavarz.Interfaces.OnLoadMoreListener;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.PlaceFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.PlaceFeedAdapter;
import com.tallavia.emdadkeshavarz.api.PlaceListLoader;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so that one switch in onClick handles the buttons wired in
 * setupViews; the listeners passed as this::onClick reach the same switch.
 */
public class PlacesActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView placesList;
    private PlaceFeedAdapter placesAdapter;
    private GoogleMap googleMap;
    private MapView mapView;
    /**
     * False shows the list and true shows the markers. The flag also decides whether loadPlaces'
     * callback redraws the markers and whether a filter change shows the skeleton first.
     */
    private boolean mapMode = false;
    private Button detailsButton;
    private EditText searchInput;
    private ImageButton searchButton;
    /**
     * The same list object is handed to placesAdapter in setupViews, so clears and removes made
     * here change what the RecyclerView holds. A null entry is the load-more placeholder row.
     */
    private List<PlaceFeedItem> places = new ArrayList<>();
    /**
     * Request parameters handed to PlaceListLoader. The map persists between loads, so a city or
     * unit filter stays in every later request until a key is removed explicitly.
     */
    private Map<String, String> filters = new HashMap<>();
    private LinearLayoutManager layoutManager;
    /**
     * visibleThreshold is how many rows ahead of the last visible one trigger paging.
     * spinnerChangeCount counts selection events so the first one can be ignored.
     */
    private int pageNumber = 0, totalItemCount = 0, lastVisiblePosition, visibleThreshold = 1, spinnerChangeCount = 0;
    /**
     * True while a load-more request is pending. The scroll listener checks it so that it does not
     * start a second page request.
     */
    private boolean loading;
    private FrameLayout detailsContainer;
    private RelativeLayout detailsLayout;
    /**
     * Set by the marker click listener and read by the details button; they stay null until a
     * marker has been tapped.
     */
    private String selectedName, selectedId, selectedLatitude, selectedLongitude;
    private TextView detailsText;
    /**
     * Assigned once in onCreate to the lambda that appends the placeholder and fetches the next
     * page.
     */
    private OnLoadMoreListener loadMoreListener;
    private ImageView viewToggleIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        // Runs first because the listeners below capture searchInput, placesList, placesAdapter
        // and detailsLayout, which setupViews assigns.
        setupViews();
        mapView = (MapView) findViewById(R.id.map);
        // The MapView is given the saved state here, then resumed right away. The overrides below
        // forward the activity's later lifecycle events to it.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            // An initialization failure is only printed, and the activity carries on.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Handles the keyboard's search action with the same three-character rule as the search
        // button. Returning true consumes the action; shorter input shows the message and returns
        // false, so the editor handles the action as usual.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchInput.length() > 2) {
                    hideKeyboard();
                    skeletonScreen.show();
                    detailsLayout.setVisibility(View.GONE);
                    pageNumber = 0;
                    places.clear();
                    skeletonScreen.show();
                    placesList.setVisibility(View.VISIBLE);
                    // Any exception in this block is swallowed, including one from the
                    // keyboard-hiding call. loadPlaces runs first, so the request is already on
                    // its way.
                    try {
                        loadPlaces();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {

                    }
                    return true;
                } else {
                    AppUtils.getInstance().showMessage(PlacesActivity.this, "حداقل سه کاراکتر وارد نمایید");
                }
            }
            return false;
        });
        // placeholder row shows the progress item until the next page arrives
        setLoadMoreListener(() -> {
            places.add(null);
            // The null was appended at index size() - 1, so the insert notification names that
            // same row.
            placesAdapter.notifyItemInserted(places.size() - 1);
            // When offline, the placeholder is dropped, the page number does not advance and the
            // loading flag is cleared, so a later scroll asks for the page again.
            if (!AppUtils.getInstance().isConnected(PlacesActivity.this)) {
                places.remove(places.size() - 1);
                // After the remove, size() equals the removed index: 20 rows plus the placeholder
                // give 21, and removing it notifies position 20.
                placesAdapter.notifyItemRemoved(places.size());
                loading = false;
                return;
            }
            // Advanced before loadPlaces so that the Counter filter carries the new page; onError
            // rolls it back.
            pageNumber++;
            loadPlaces();
        });
        placesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls check whether to page.
                if (dy > 0) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();


                    // Paging needs at least 20 rows on screen. The loading flag stops a second
                    // request while one is in flight; a non-empty page in onSuccess, an error or
                    // being offline clears it.
                    if (!loading && places.size() > 19 && totalItemCount <= lastVisiblePosition + visibleThreshold) {
                        // Example: with 20 rows loaded and visibleThreshold at 1, totalItemCount
                        // is 20, so the request starts once the last visible position reaches 19,
                        // the final row.
                        loading = true;
                        if (loadMoreListener != null) loadMoreListener.onLoadMore();
                    }
                }
            }
        });
        Spinner spinner = (Spinner) findViewById(R.id.sp_organ_type);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first selection event comes from the initial layout, not from the user
                if (++spinnerChangeCount > 1) {
                    // A filter change restarts paging: the list is emptied and pageNumber is reset
                    // before the new first page is requested.
                    places.clear();
                    pageNumber = 0;
                    // The text of the row now shown becomes the UnitName filter; for position 1
                    // the key is removed again right after.
                    filters.put("UnitName", ((TextView) ((Spinner) findViewById(R.id.sp_organ_type)).getSelectedView()).getText().toString());
                    if (position == 1) {
                        filters.remove("UnitName");
                    }
                    // In map mode the places of the new filter are loaded and then shown as markers.
                    if (mapMode) loadPlaces();
                    else {
                        skeletonScreen.show();
                        loadPlaces();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Given the same adapter and list the rest of the activity uses, and called before the
        // first load request.
        buildSkeleton(placesAdapter, placesList);

        // The first request: page 0 with no title, unit or city filter, only the keys loadPlaces
        // adds itself.
        loadPlaces();
    }

    /**
     * Binds views and click listeners to their fields. onCreate depends on this running before any
     * listener or load touches those fields.
     */
    private void setupViews() {
        // The spinner's rows come from the typeLocation array; the shown row's text later becomes
        // the UnitName filter.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.typeLocation));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner2, list);
        Spinner spinner1 = (Spinner) findViewById(R.id.sp_organ_type);
        spinner1.setAdapter(spinnerArrayAdapter);
        viewToggleIcon = (ImageView) findViewById(R.id.frg_hotel_cities_change_view_icon);
        viewToggleIcon.setImageResource(R.drawable.ic_map);
        findViewById(R.id.frg_hotel_cities_change_view_container).setOnClickListener(this);
        findViewById(R.id.txt_sort).setOnClickListener(this::onClick);
        AppUtils.setTextDrawable(this, (TextView) findViewById(R.id.tv_sort), R.drawable.ic_sort);
        detailsLayout = (RelativeLayout) findViewById(R.id.rl_details);
        detailsContainer = (FrameLayout) findViewById(R.id.fl_details);
        searchButton = (ImageButton) findViewById(R.id.btn_srch);
        searchButton.setOnClickListener(this::onClick);
        searchInput = (EditText) findViewById(R.id.edit_srch);
        findViewById(R.id.btn_clear).setOnClickListener(this::onClick);
        placesList = (RecyclerView) findViewById(R.id.listView1);
        // Tells the RecyclerView that item changes do not change its own size.
        placesList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        placesList.addItemDecoration(new DividerItemDecoration(placesList.getContext(), 0));
        placesList.setLayoutManager(layoutManager);
        placesAdapter = new PlaceFeedAdapter(this, places);
        placesList.setAdapter(placesAdapter);
        detailsButton = (Button) findViewById(R.id.btn_details);
        detailsButton.setOnClickListener(this::onClick);
        detailsText = (TextView) findViewById(R.id.txt_details);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        findViewById(R.id.img_search).setOnClickListener(this);
        ((WaveAnimateView) findViewById(R.id.wave)).startWave();
        findViewById(R.id.btn_register_places).setOnClickListener(this::onClick);
        // Two seconds after setup, the register button plays the shake animation once.
        new Handler().postDelayed(() -> {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            findViewById(R.id.btn_register_places).startAnimation(shake);
        }, 2000);
    }


    /**
     * These four overrides forward the activity's lifecycle to mapView, so that the map can start,
     * pause and release its resources along with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * Opens a dialog that lists regions from the local zone table and filters them as the user
     * types. Picking a row sets or clears the city filters, updates the tv_sort label and reloads
     * from page 0.
     */
    private void showCityDialog() {
        // Parallel lists: the name and code at the same index describe one row, and the ListView
        // position indexes both.
        ArrayList<String> regionNames = new ArrayList<>();
        ArrayList<String> regionCodes = new ArrayList<>();
        // The adapter wraps regionNames itself, so refilling that list and calling
        // notifyDataSetChanged updates the dialog's rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.item_spinner, regionNames);
        Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_city);
        dialog.setCancelable(true);
        ListView lv = (ListView) dialog.findViewById(R.id.lv_city);
        EditText searchInput = (EditText) dialog.findViewById(R.id.txt_city);
        // The text watcher reads this same cursor again on every edit, so the lambda below keeps
        // it instead of copying its rows.
        Cursor cursor = Application.database.rawQuery("SELECT * from zone", null);

        lv.setOnItemClickListener((parent, view, position, id) -> {
            places.clear();
            pageNumber = 0;
            // the first row stands for all provinces
            if (regionCodes.get(position).isEmpty()) {
                filters.remove("CityName");
                filters.remove("CityCode");
            } else {
                filters.put("CityName", regionNames.get(position));
                filters.put("CityCode", regionCodes.get(position));
            }
            ((TextView) findViewById(R.id.tv_sort)).setText(String.format(getString(R.string.province), regionNames.get(position)));
            // As with the spinner, the skeleton is shown only in list mode; map mode reloads and
            // then redraws the markers.
            if (mapMode)
                loadPlaces();
            else {
                skeletonScreen.show();
                loadPlaces();
            }
            dialog.dismiss();
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Both lists are rebuilt from scratch on each edit. The all-provinces row is not
                // added back, so a filtered list holds only matching rows, each with a non-empty
                // code.
                regionNames.clear();
                regionCodes.clear();

                // Walks the rows by position, because the first fill's while loop left the cursor
                // past its end; moveToPosition works from any position.
                for (int i = 0; i < cursor.getCount(); i++) {
                    try {
                        cursor.moveToPosition(i);
                        // A plain substring test on the raw name. Names and codes are trimmed when
                        // stored here, though the first fill stores them as read.
                        if (cursor.getString(cursor.getColumnIndex("Name")).contains(searchInput.getText().toString())) {
                            regionNames.add(cursor.getString(cursor.getColumnIndex("Name")).trim());
                            regionCodes.add(cursor.getString(cursor.getColumnIndex("Code")).trim());
                        }
                    } catch (Exception e) {
                        // A failing row shows its exception message, and the loop goes on with the
                        // next row.
                        AppUtils.showMessage(PlacesActivity.this, e.getMessage());
                    }
                }
                adapter.notifyDataSetChanged();
                // Setting the adapter again makes the ListView rebind to the refreshed lists.
                lv.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        try {
            regionNames.clear();
            regionCodes.clear();
            // Row 0 is the all-provinces entry and has an empty code, so names and codes share
            // their indexes.
            regionNames.add("همه استان ها");
            regionCodes.add("");
            // A fresh cursor starts before its first row, so moveToNext visits every row once,
            // after the all-provinces entry.
            while (cursor.moveToNext()) {
                regionNames.add(cursor.getString(cursor.getColumnIndex("Name")));
                regionCodes.add(cursor.getString(cursor.getColumnIndex("Code")));
            }
            lv.setAdapter(adapter);
        } catch (Exception ignored) {
        }
        dialog.show();

    }

    private void showMapMarkers() {

        // The map arrives asynchronously, and every call replaces the stored map reference with
        // the one delivered here and clears the markers of the previous call.
        mapView.getMapAsync(mMap -> {
            googleMap = mMap;
            // Removes the markers drawn by an earlier call before the current places are plotted.
            googleMap.clear();
            try {
                // The skeleton is hidden whether or not there are any places.
                skeletonScreen.hide();
                // With no places, the camera goes to a fixed default point at zoom 8.
                if (places.size() == 0) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.parseDouble("35.673275"),
                            Double.parseDouble("51.393734"))).zoom(8).build();

                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    try {
                        // Each place becomes one marker. Its coordinates are parsed from strings,
                        // and its id is stored in the snippet so that the click listener can get
                        // it back.
                        for (int i = 0; i < places.size(); i++) {
                            googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(places.get(i).getLatitude()),
                                    Double.parseDouble(places.get(i).getLongitude()))).anchor(0.5f, 0.5f).title(places.get(i).getName()).
                                    snippet(places.get(i).getId()).icon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder)));
                        }
                        // The camera centers on the first place at zoom 11.
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(Double.parseDouble(places.get(0).getLatitude()),
                                Double.parseDouble(places.get(0).getLongitude()))).zoom(11).build();

                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } catch (Exception ignored) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because getInfoWindow returns null, the map draws its default frame around the view
            // from getInfoContents, which shows only the marker's title.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View infoWindow = getLayoutInflater().inflate(R.layout.info_window_item, null);
                    TextView tvTitle = (TextView) infoWindow.findViewById(R.id.txt_title);
                    tvTitle.setText(marker.getTitle());
                    return infoWindow;
                }
            });
            try {
                // Returning true consumes the click, so the map's default handling is replaced by
                // these steps: center on the marker, show the details box and record the marker's
                // snippet id, title and position.
                mMap.setOnMarkerClickListener(marker -> {
                    new MarkerOptions().position(marker.getPosition());
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    detailsContainer.setVisibility(View.VISIBLE);
                    selectedId = marker.getSnippet();
                    selectedName = marker.getTitle();
                    detailsText.setText(marker.getTitle());
                    // Stored as strings, the same form in which getLatitude and getLongitude
                    // arrive for parsing above.
                    selectedLatitude = String.valueOf(marker.getPosition().latitude);
                    selectedLongitude = String.valueOf(marker.getPosition().longitude);
                    marker.showInfoWindow();
                    return true;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Every list and map refresh reaches the server through here. The method writes the current
     * title, page counter and coordinates into filters, sends one request and leaves rendering to
     * the callback, which branches on mapMode.
     */
    private void loadPlaces() {
        // A blank or whitespace-only search removes the title key, so an earlier search does not
        // carry over into later requests.
        if (!searchInput.getText().toString().trim().equals("")) {
            filters.put(getString(R.string.Title), searchInput.getText().toString().trim());
        } else {
            filters.remove(getString(R.string.Title));
        }
        // The page counter is pageNumber, which is 0 for the first page.
        filters.put(getString(R.string.Counter), String.valueOf(pageNumber));
        // The coordinates are kept in preferences as the long bit pattern of a double.
        // longBitsToDouble turns them back, and a missing key yields 0.0.
        filters.put(getString(R.string.Latitude), String.valueOf(Double.longBitsToDouble(Application.preferences.getLong(getString(R.string.Latitude), Double.doubleToLongBits(0)))));
        filters.put(getString(R.string.Longitude), String.valueOf(Double.longBitsToDouble(Application.preferences.getLong(getString(R.string.Longitude), Double.doubleToLongBits(0)))));
        ResponseCallbacks.PlaceFeedCallback callback = new ResponseCallbacks.PlaceFeedCallback() {
            @Override
            public void onError(String error) throws Exception {
                // On error the loading flag is reset and a load-more's placeholder row is dropped
                // with its page number, so a later scroll asks for that page again.
                loading = false;
                if (places.remove(null)) {
                    // Example: if the load-more for page 3 fails, the null row is removed and
                    // pageNumber drops back to 2, so the next qualifying scroll asks for page 3
                    // again.
                    pageNumber--;
                    placesAdapter.notifyItemRemoved(places.size());
                }
                AppUtils.getInstance().showMessage(PlacesActivity.this, "مجدد تلاش کنید /مشکل در دریافت اطلاعات");
            }

            @Override
            public void onSuccess(List<PlaceFeedItem> placeFeedItems) throws Exception {
                // drop the loading placeholder row, if any
                try {
                    // Removes the null placeholder that a load-more left last; any other load has
                    // none, and its rows stay.
                    if (places.remove(null))
                        placesAdapter.notifyItemRemoved(places.size());
                } catch (Exception ignored) {

                }
                try {
                    // A non-empty page makes the map view visible and appends each item through
                    // the adapter, which holds the same places list.
                    if (placeFeedItems.size() > 0) {
                        mapView.setVisibility(View.VISIBLE);
                        for (PlaceFeedItem feedItem : placeFeedItems) {
                            placesAdapter.addItem(feedItem);
                        }
                        // in map mode the map stays shown; the searches hide it themselves
                        if (!mapMode) detailsLayout.setVisibility(View.GONE);
                        placesList.setVisibility(View.VISIBLE);
                        layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
                        skeletonScreen.hide();
                        // An empty page leaves loading set, so later scrolls start no further page
                        // requests.
                        loading = false;
                    } else if (places.isEmpty()) {
                        // nothing matched: the empty list replaces the skeleton
                        skeletonScreen.hide();
                    }
                    // In map mode the markers show the places just loaded.
                    if (mapMode) showMapMarkers();
                } catch (Exception ignored) {
                }
            }
        };
        // A new loader is created for each call and handed the shared filters map as it stands
        // now.
        new PlaceListLoader(this, callback, filters).loadPlaces();
    }


    /**
     * onCreate is the only place shown that calls this.
     */
    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                hideKeyboard();
                // Clears only the text; the current rows stay until the next load, which then
                // drops the title key.
                searchInput.setText("");
                AppUtils.getInstance().hideView(this, findViewById(R.id.card_search));
                break;
            case R.id.txt_filter:
                break;
            case R.id.btn_srch:
                // Same rule as the keyboard search. Here the adapter is notified right after the
                // clear, so the old rows disappear before the new first page arrives.
                if (searchInput.length() > 2) {
                    hideKeyboard();
                    skeletonScreen.show();
                    detailsLayout.setVisibility(View.GONE);
                    pageNumber = 0;
                    places.clear();
                    placesAdapter.notifyDataSetChanged();
                    loadPlaces();
                } else {
                    AppUtils.getInstance().showMessage(PlacesActivity.this, "حداقل سه کاراکتر وارد نمایید");
                }
                break;
            case R.id.frg_hotel_cities_change_view_container:
                // mapMode is flipped first. The icon then shows the mode a tap would switch to:
                // the list icon while in map mode, the map icon while in list mode.
                mapMode = !mapMode;


                viewToggleIcon.setImageDrawable(AppCompatResources.getDrawable(this, mapMode ? R.drawable.ic_list : R.drawable.ic_map));

                if (mapMode) {
                    findViewById(R.id.wave).setVisibility(View.GONE);
                    findViewById(R.id.btn_register_places).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.wave).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_register_places).setVisibility(View.VISIBLE);
                }
                // After 200 ms, returning to the list sets type to empty and reloads from page 0.
                // Entering map mode sets type to map, fades the list and draws markers from the
                // rows already loaded, without a new request; later loads then carry type=map.
                new Handler().postDelayed(() -> {
                    if (!mapMode) {
                        detailsLayout.setVisibility(View.GONE);
                        filters.put("type", "");
                        pageNumber = 0;
                        places.clear();
                        placesAdapter.notifyDataSetChanged();
                        loadPlaces();
                    } else {
                        filters.put("type", "map");
                        detailsLayout.setVisibility(View.VISIBLE);
                        placesList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
                        showMapMarkers();
                    }
                }, 200);
                break;
            case R.id.img_search:
                AppUtils.getInstance().showView(this, findViewById(R.id.card_search));
                // Markers are drawn only when Play services report success. Update-required and
                // missing each show a message, and any other status does nothing beyond revealing
                // the search card.
                int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
                if (status == ConnectionResult.SUCCESS) {
                    showMapMarkers();
                } else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    AppUtils.getInstance().showMessage(this, "برنامه گوگل پلی سرویس را بروز رسانی نمایید");
                } else if (status == ConnectionResult.SERVICE_MISSING) {
                    AppUtils.getInstance().showMessage(this, "برنامه گوگل پلی سرویس را نصب نمایید");
                }
                break;
            case R.id.txt_sort:
                showCityDialog();
                break;
            case R.id.btn_details:
                // Builds a PlaceFeedItem from the last tapped marker's values and hands it to
                // PlaceDetailsActivity as a Serializable under the key feed.
                PlaceFeedItem placeFeedItem = new PlaceFeedItem();
                placeFeedItem.setId(selectedId);
                placeFeedItem.setName(selectedName);
                placeFeedItem.setLatitude(selectedLatitude);
                placeFeedItem.setLongitude(selectedLongitude);
                Bundle bundle = new Bundle();
                bundle.putSerializable("feed", placeFeedItem);
                Intent intent = new Intent(this, PlaceDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_register_places:
                // Confirming dismisses the dialog and calls replaceFragment with a new
                // PlaceRegisterFragment for R.id.frame and the flag true; cancelling only
                // dismisses it.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("ثبت مکان کشاورزی")
                        .setContentText(getString(R.string.emdad_place))
                        .setCancelText("بعدا")
                        .setConfirmText("ثبت می کنم")
                        .setConfirmClickListener(sweetAlertDialog1 -> {
                            sweetAlertDialog1.dismiss();
                            replaceFragment(new PlaceRegisterFragment(), R.id.frame, true);
                        });
                sweetAlertDialog.setCancelClickListener(SweetAlertDialog::dismiss);
                sweetAlertDialog.setCancelable(true);
                sweetAlertDialog.show();
                break;
        }
    }
}
