/*
 * Covers the places screen under Robolectric: the list with its search, type and province filters
 * and paging, the map view and its markers, a place's detail rows, and the register-place form
 * with its map picker. Tests read what the app sent through server.lastParams and lastBody, and
 * wait on the list until PlaceFeedAdapter holds the expected number of rows. Helpers hold the user
 * steps: choose and chooseProvince set filters, registerForm, fill and pickPoint drive the form,
 * and mapOf, markers and tap reach into the map. markers reads a private "markers" field of
 * GoogleMap by reflection, so the map tests depend on the map class in use having that field.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.PlaceDetailsActivity;
import com.tallavia.emdadkeshavarz.Activities.PlacesActivity;
import com.tallavia.emdadkeshavarz.CustomViews.navigation.NavItem;
import com.tallavia.emdadkeshavarz.Models.PlaceFeedItem;
import com.tallavia.emdadkeshavarz.adapter.PlaceFeedAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The places list, its filters, paging and map, a place's details, and registering a place. */
public class PlacesTest extends AppTestBase {

    /**
     * Toast expected when a search term has fewer than three letters.
     */
    private static final String SHORT_SEARCH = "حداقل سه کاراکتر وارد نمایید";

    @Test
    public void drawerAndServicesTabOpenThePlacesList() throws Exception {
        MainActivity main = openMain();
        while (nextStarted() != null) ;
        // The loop above drains earlier starts, so the drawer item's intent is the next one read.
        drawerItem(main, NavItem.PRICE_LIST).performClick();
        Intent intent = nextStarted();
        assertEquals(PlacesActivity.class.getName(), intent.getComponent().getClassName());
        showTab(4);
        main.findViewById(R.id.placesButton).performClick();
        // The services button's start comes after a short delay, covered by 300 ms.
        runFor(300);
        assertEquals(PlacesActivity.class.getName(), nextStarted().getComponent().getClassName());

        PlacesActivity places = open(PlacesActivity.class, intent);
        // Six rows is the first page before any place is added.
        RecyclerView list = listed(places, 6);
        assertEquals("مرکز خدمات کشاورزی شهرکرد", rowText(list, 0, R.id.title));
        assertEquals("شهرکرد", rowText(list, 0, R.id.txt_city));
        assertEquals("مرکز خدمات کشاورزی", rowText(list, 0, R.id.txt_view));
        // Counter "0" is the index of the first page.
        assertEquals("0", server.lastParams("Places").get("Counter"));
    }

    @Test
    public void searchNeedsThreeLettersAndShowsTheSkeletonUntilTheMatchesCome() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        RecyclerView list = listed(places, 6);
        EditText search = places.findViewById(R.id.edit_srch);
        search.setText("سم");
        places.findViewById(R.id.btn_srch).performClick();
        assertEquals(SHORT_SEARCH, ShadowToast.getTextOfLatestToast());
        // The keyboard's search key refuses the two letters the same way: six rows stay and no
        // Title is sent.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(6, list.getAdapter().getItemCount());
        assertFalse(server.lastParams("Places").containsKey("Title"));

        search.setText("کشاورزی");
        places.findViewById(R.id.btn_srch).performClick();
        // Right after a valid search the adapter is swapped for the skeleton, which is not a
        // PlaceFeedAdapter, until the matches arrive.
        assertFalse(list.getAdapter() instanceof PlaceFeedAdapter);
        listed(places, 2);
        assertEquals("کشاورزی", server.lastParams("Places").get("Title"));

        // the keyboard's search key gives the matches alone, not added to the rows shown
        search.setText("سردخانه");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        listed(places, 1);
        assertEquals("سردخانه زاینده رود", rowText(list, 0, R.id.title));
    }

    @Test
    public void aSearchThatMatchesNothingShowsAnEmptyList() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        listed(places, 6);
        ((EditText) places.findViewById(R.id.edit_srch)).setText("ناموجود");
        places.findViewById(R.id.btn_srch).performClick();
        // Zero rows under the real adapter is the empty result.
        listed(places, 0);
    }

    @Test
    public void typeAndProvinceFiltersSendTheChosenRow() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        RecyclerView list = listed(places, 6);
        Spinner type = places.findViewById(R.id.sp_organ_type);
        // Type position 4 sends its name as UnitName and leaves one matching row.
        choose(type, 4);
        listed(places, 1);
        assertEquals("کلینیک دامپزشکی نیشابور", rowText(list, 0, R.id.title));
        assertEquals("کلینیک دامپزشکی", server.lastParams("Places").get("UnitName"));
        // Position 1 means all types: UnitName is dropped and the six rows return.
        choose(type, 1);
        listed(places, 6);
        assertFalse(server.lastParams("Places").containsKey("UnitName"));

        // a province row sends its own name and code
        chooseProvince(places, null, 17);
        listed(places, 1);
        assertEquals("تعاونی روستایی مرودشت", rowText(list, 0, R.id.title));
        // Unsearched row 17 is sent with code "17".
        assertProvinceSent("فارس", "17");
        assertTrue(text(places, R.id.tv_sort).contains("فارس"));
        // the first row of a searched list is that province, not all provinces
        chooseProvince(places, "اصفهان", 0);
        listed(places, 1);
        // Searched row 0 sends code "4", the province's own code rather than its row.
        assertProvinceSent("اصفهان", "4");
        // the last province has a code too
        chooseProvince(places, null, 31);
        // No row count is checked for this province, so the test waits on the sent CityName
        // instead.
        waitUntil(() -> "یزد".equals(server.lastParams("Places").get("CityName")));
        assertProvinceSent("یزد", "31");
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Fifteen more places make 6 + 15 = 21, so a first page of 20 leaves one row for page 1.
        for (int i = 1; i <= 15; i++)
            serverPost("RegisterPlace", "application/json; charset=utf-8", "{\"Name\":\"باغ نمونه " + i + "\",\"City\":\"کرج\",\"Province\":\"البرز\",\"PlaceType\":\"1\"}");
        PlacesActivity places = open(PlacesActivity.class);
        RecyclerView list = listed(places, 20);
        // Scrolling far past the end asks for the next page, Counter "1".
        list.scrollBy(0, 100000);
        waitUntil(() -> "1".equals(server.lastParams("Places").get("Counter")));
        list.scrollToPosition(20);
        waitUntil(() -> list.findViewHolderForAdapterPosition(20) != null
                && "مرکز خدمات کشاورزی ورامین".equals(rowText(list, 20, R.id.title)));
        // 21 rows: 20 from page 0 plus the one row of page 1.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void aPageNotLoadedIsAskedForAgainAndAnUnreachableServerShowsTheError() throws Exception {
        for (int i = 1; i <= 15; i++)
            serverPost("RegisterPlace", "application/json; charset=utf-8", "{\"Name\":\"باغ نمونه " + i + "\",\"City\":\"کرج\",\"Province\":\"البرز\",\"PlaceType\":\"1\"}");
        PlacesActivity places = open(PlacesActivity.class);
        RecyclerView list = listed(places, 20);
        offline(() -> {
            list.scrollBy(0, 100000);
            // While offline the end-of-list load adds no rows.
            assertEquals(20, list.getAdapter().getItemCount());
        });
        // Places now answers with status 500, and a later fail with 0 lifts it.
        server.fail("Places", 500);
        // Scrolling up, then down past the end, makes a fresh end-of-list scroll.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("مشکل در دریافت اطلاعات"));
        assertEquals(20, list.getAdapter().getItemCount());
        // the next scroll asks for the same page again
        server.fail("Places", 0);
        int calls = server.calls("Places");
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        // Exactly one more call shows the failed page is asked for once more.
        waitUntil(() -> server.calls("Places") == calls + 1);
        listed(places, 21);
        assertEquals("1", server.lastParams("Places").get("Counter"));

        // a server that cannot be reached is tried a few times, then the error is shown
        server.stop();
        // Toasts are cleared so the earlier error toast cannot satisfy the wait.
        ShadowToast.reset();
        choose(places.findViewById(R.id.sp_organ_type), 4);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("مشکل در دریافت اطلاعات"));
    }

    @Test
    public void mapShowsOneMarkerEachAndItsDetailsButtonOpensThePlace() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        RecyclerView list = listed(places, 6);
        // This container toggles between the list and the map view.
        places.findViewById(R.id.frg_hotel_cities_change_view_container).performClick();
        runFor(250);
        MapView mapView = places.findViewById(R.id.map);
        GoogleMap map = mapOf(mapView);
        assertEquals(View.VISIBLE, places.findViewById(R.id.rl_details).getVisibility());
        // One marker per listed place, six.
        assertEquals(6, markers(map).size());
        // The first marker's snippet holds the place id, 306.
        assertEquals("306", markers(map).get(0).getSnippet());
        assertEquals("سردخانه زاینده رود", markers(map).get(1).getTitle());

        // the camera is on the first place, so a tap in the middle of the map hits its marker
        tap(mapView);
        // The tapped marker's title fills the details text.
        assertEquals("مرکز خدمات کشاورزی شهرکرد", text(places, R.id.txt_details));
        places.findViewById(R.id.btn_details).performClick();
        Intent details = nextStarted();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the place as the serializable "feed", here with id 306.
        assertEquals("306", ((PlaceFeedItem) details.getSerializableExtra("feed")).getId());

        // back to the list: the places once each
        places.findViewById(R.id.frg_hotel_cities_change_view_container).performClick();
        runFor(250);
        // Going back to the list reloads it with a "type" param.
        waitUntil(() -> server.lastParams("Places").containsKey("type"));
        // Twenty rounds of a 50 ms sleep and 10 ms of clock give about a second of wall time, so
        // background loads can finish and a repeated load would show as more than six rows.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            runFor(10);
        }
        listed(places, 6);
    }

    @Test
    public void mapShowsThePlacesOfTheChosenTypeAndProvinceOnceEach() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        listed(places, 6);
        places.findViewById(R.id.frg_hotel_cities_change_view_container).performClick();
        runFor(250);
        GoogleMap map = mapOf(places.findViewById(R.id.map));
        // shown is the map's own list object, not a copy, so later size checks follow it as long
        // as the map keeps that list.
        List<Marker> shown = markers(map);
        // opening the search draws the markers again, not a second one each
        places.findViewById(R.id.img_search).performClick();
        runFor(10);
        assertEquals(6, shown.size());

        // a type chosen on the map loads its places and shows them alone, on the map
        choose(places.findViewById(R.id.sp_organ_type), 4);
        waitUntil(() -> shown.size() == 1);
        assertEquals("کلینیک دامپزشکی نیشابور", shown.get(0).getTitle());
        // The camera moves onto the single marker, compared to within 1e-9 degrees.
        assertEquals(shown.get(0).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(View.VISIBLE, places.findViewById(R.id.rl_details).getVisibility());
        // A "type" of "map" marks the load made from the map view.
        assertEquals("map", server.lastParams("Places").get("type"));
        // and so does a province
        choose(places.findViewById(R.id.sp_organ_type), 1);
        waitUntil(() -> shown.size() == 6);
        // Province row 17 also narrows the map to its one place.
        chooseProvince(places, null, 17);
        waitUntil(() -> shown.size() == 1);
        assertEquals("تعاونی روستایی مرودشت", shown.get(0).getTitle());
    }

    @Test
    public void placeDetailsRowsDialThePhoneAndOpenTheWebsite() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        RecyclerView list = listed(places, 6);
        // Row 1 is the place with id 305.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = nextStarted();
        PlaceDetailsActivity details = open(PlaceDetailsActivity.class, intent);
        ViewGroup rows = details.findViewById(R.id.ll_placedetails);
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals("305", server.lastParams("PlaceDetails").get("id"));
        // Seven detail rows are expected for this place.
        assertEquals(7, rows.getChildCount());
        assertEquals("آدرس :", text(rows.getChildAt(0), R.id.txt_title));
        assertEquals("اصفهان، جاده فرودگاه", text(rows.getChildAt(0), R.id.txt_description));
        // The progress view hides once the rows are in.
        assertEquals(View.GONE, details.findViewById(R.id.cpv).getVisibility());

        // Row 1's description holds the phone and dials it, and row 2's holds the website and
        // views it.
        rows.getChildAt(1).findViewById(R.id.txt_description).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03134512345", dial.getDataString());
        rows.getChildAt(2).findViewById(R.id.txt_description).performClick();
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://cold.example", site.getDataString());
    }

    @Test
    public void registerPlaceSendsTheFormTypeProvinceAndThePointPickedZoomedIn() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        View form = registerForm(places);
        fill(form, "کلینیک دامپزشکی مهر");
        ((EditText) form.findViewById(R.id.unit_website)).setText("http://mehr.example");
        // Province row 16 shows Fars on the form's sort label.
        assertEquals("فارس", text(form, R.id.tv_sort));

        form.findViewById(R.id.frg_register_location).performClick();
        runFor(10);
        Dialog mapDialog = ShadowDialog.getLatestDialog();
        // The picker's map fragment sits in the activity's fragment manager under R.id.map.
        SupportMapFragment mapFragment = (SupportMapFragment) places.getSupportFragmentManager().findFragmentById(R.id.map);
        MapView mapView = (MapView) mapFragment.getView();
        GoogleMap map = mapOf(mapView);
        // At the starting zoom a tap is refused with a zoom-in toast.
        tap(mapView);
        assertEquals("لطفا بیشتر زوم کنید", ShadowToast.getTextOfLatestToast());
        // Zoom 16 with the same target is close enough for the tap to be taken.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(map.getCameraPosition().target).zoom(16).build()));
        tap(mapView);
        confirm(ShadowDialog.getLatestDialog());
        // Confirming the point closes the map dialog.
        assertFalse(mapDialog.isShowing());
        // The form shows the point to five decimals, so 35.7055552 reads 35.70556.
        assertEquals("35.70556, 51.38486", text(form, R.id.txt_map));

        form.findViewById(R.id.frg_register_btn_next).performClick();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ثبت شد"));
        // The new place gets id 307, one past 306, the highest id these tests show.
        assertEquals("مکان «کلینیک دامپزشکی مهر» با شماره 307 ثبت شد", ShadowToast.getTextOfLatestToast());
        JsonObject sent = JsonParser.parseString(server.lastBody("RegisterPlace")).getAsJsonObject();
        // Spinner position 3 is sent as PlaceType "3".
        assertEquals("3", sent.get("PlaceType").getAsString());
        assertEquals("فارس", sent.get("Province").getAsString());
        assertEquals("07136261234", sent.get("Phone").getAsString());
        assertEquals("http://mehr.example", sent.get("Website").getAsString());
        // The full-precision coordinates are sent, checked to within 1e-6.
        assertEquals(35.7055552, Double.parseDouble(sent.get("Latitude").getAsString()), 1e-6);
        assertEquals(51.38485568, Double.parseDouble(sent.get("Longitude").getAsString()), 1e-6);
    }

    @Test
    public void registerRefusesAFieldLeftTooShort() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        View form = registerForm(places);
        // A two-letter name is too short for the form.
        fill(form, "با");
        form.findViewById(R.id.frg_register_btn_next).performClick();
        runFor(500);
        // Only the short name gets the error; the city field has none.
        assertEquals("لطفا اطلاعات را کامل وارد نمایید", ((EditText) form.findViewById(R.id.unit_name)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.unit_city)).getError());
        // Nothing is sent when validation fails.
        assertNull(server.lastBody("RegisterPlace"));
    }

    @Test
    public void registerAsksForThePointAndReportsAServerThatCannotBeReached() throws Exception {
        PlacesActivity places = open(PlacesActivity.class);
        View form = registerForm(places);
        fill(form, "کلینیک دامپزشکی مهر");
        form.findViewById(R.id.frg_register_btn_next).performClick();
        runFor(500);
        // Without a picked point, the form asks for one and sends nothing.
        assertEquals("مکان را روی نقشه مشخص کنید", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastBody("RegisterPlace"));

        // with the point picked, a server that cannot be reached is tried a few times, then the
        // failure is shown
        pickPoint(places, form);
        server.stop();
        ShadowToast.reset();
        form.findViewById(R.id.frg_register_btn_next).performClick();
        // Any toast will do here, since the failure's text is not checked.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
    }

    // ---- helpers ----

    /**
     * Selects a row as a user's pick does: the spinner tells its listener once, on layout.
     * Robolectric's setSelection also tells it at once, which a device does not.
     */
    private void choose(Spinner spinner, int position) {
        // The listener is detached during setSelection so Robolectric's immediate callback does
        // not fire.
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(listener);
        // Once reattached, the listener is told on the next layout, which the 10 ms of clock runs.
        runFor(10);
    }

    /** Waits until the list shows its real rows, count of them, and gives the list. */
    private RecyclerView listed(PlacesActivity places, int count) throws Exception {
        RecyclerView list = places.findViewById(R.id.listView1);
        // The type check skips the skeleton adapter shown while loading.
        waitUntil(() -> list.getAdapter() instanceof PlaceFeedAdapter && list.getAdapter().getItemCount() == count);
        // 50 ms more lets the rows lay out so their view holders can be read.
        runFor(50);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // read only rows on screen.
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** Opens the province dialog, types the search text if any, and taps a row. */
    private void chooseProvince(PlacesActivity places, String search, int position) {
        // txt_sort opens the province dialog.
        places.findViewById(R.id.txt_sort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (search != null)
            ((EditText) dialog.findViewById(R.id.txt_city)).setText(search);
        ((ListView) dialog.findViewById(R.id.lv_city)).performItemClick(null, position, 0);
        runFor(10);
    }

    private void assertProvinceSent(String name, String code) {
        Map<String, String> sent = server.lastParams("Places");
        // CityName and CityCode carry the province's name and code.
        assertEquals(name, sent.get("CityName"));
        assertEquals(code, sent.get("CityCode"));
    }

    /** The register button's prompt, confirmed: the registration form. */
    private View registerForm(PlacesActivity places) {
        runFor(10);
        // The register button first shows a prompt, which must be confirmed to open the form.
        places.findViewById(R.id.btn_register_places).performClick();
        confirm(ShadowDialog.getLatestDialog());
        runFor(10);
        // The form is the fragment placed in R.id.frame.
        Fragment fragment = places.getSupportFragmentManager().findFragmentById(R.id.frame);
        return fragment.getView();
    }

    /** Fills the form with the name, a place in Shiraz, the third type and the province row 16 (Fars). */
    private static void fill(View form, String name) {
        ((EditText) form.findViewById(R.id.unit_name)).setText(name);
        ((EditText) form.findViewById(R.id.unit_city)).setText("شیراز");
        ((EditText) form.findViewById(R.id.unit_address)).setText("شیراز، بلوار چمران");
        ((EditText) form.findViewById(R.id.unit_phone)).setText("07136261234");
        ((Spinner) form.findViewById(R.id.sp_organ_type)).setSelection(3);
        // The province dialog opens from the form's own txt_sort, and its row 16 is tapped.
        form.findViewById(R.id.txt_sort).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_city)).performItemClick(null, 16, 0);
    }

    /** Picks the middle of the form's map, zoomed in to street level, and confirms it. */
    private void pickPoint(PlacesActivity places, View form) {
        form.findViewById(R.id.frg_register_location).performClick();
        runFor(10);
        MapView mapView = (MapView) places.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        GoogleMap map = mapOf(mapView);
        // Zoom 16 is used because a pick at the starting zoom is refused.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(map.getCameraPosition().target).zoom(16).build()));
        tap(mapView);
        confirm(ShadowDialog.getLatestDialog());
    }

    private void confirm(Dialog dialog) {
        // The alert library's confirm button, followed by 10 ms for its handler.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        runFor(10);
    }

    private GoogleMap mapOf(MapView mapView) {
        // A one-slot array lets the lambda hand out the map, and it stays null if the callback has
        // not run within the 10 ms.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        runFor(10);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws Exception {
        // GoogleMap has no public marker list, so the private field is read by reflection.
        java.lang.reflect.Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map);
    }

    /** A single tap in the middle of the view. */
    private void tap(View view) {
        // The middle of the view is the point the centred camera target maps to.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, a short press, and the 400 ms that follow let the
        // tap's handlers run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        runFor(400);
    }
}
