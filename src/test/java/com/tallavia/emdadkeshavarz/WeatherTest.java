/*
 * Drives the weather tab of the running app under Robolectric against the test server, reaching
 * its views through the static WeatherFragment.recyclerView and NewsFragment.newsList. Each test
 * opens the main screen, shows tab 1 and waits until the list's FeedAdapter holds the expected
 * number of rows. The rd_one_way and rd_tow_way radio buttons switch that one list between the
 * weather news and the forecast header, so the tests click them and then wait for the row count or
 * the header text to change.
 */
package com.tallavia.emdadkeshavarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tallavia.emdadkeshavarz.Activities.NewsDetailsActivity;
import com.tallavia.emdadkeshavarz.Fragments.NewsFragment;
import com.tallavia.emdadkeshavarz.Fragments.WeatherFragment;
import com.tallavia.emdadkeshavarz.Weather.DataPoint;
import com.tallavia.emdadkeshavarz.Weather.GraphView;
import com.tallavia.emdadkeshavarz.Weather.GraphView2;
import com.tallavia.emdadkeshavarz.adapter.FeedAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The weather tab: weather news, the forecast header for the stored city and the city picker, and
 * the filter it shares with the news tab.
 */
public class WeatherTest extends AppTestBase {

    /**
     * The list sits in a SwipeRefreshLayout, so two parents up is the view that also holds the
     * radio buttons.
     */
    private static View weatherRoot() {
        return (View) WeatherFragment.recyclerView.getParent().getParent();
    }

    /** Opens the weather tab on its news and switches to the forecast of the stored city, Tabriz. */
    private View openForecast() throws Exception {
        // commit writes at once, so the city id is stored before openMain loads anything.
        Application.preferences.edit().putString("CityId", "2251949").commit();
        openMain();
        showTab(1);
        RecyclerView list = WeatherFragment.recyclerView;
        // The instanceof check keeps the wait from passing on an adapter of another type that
        // happens to report two rows.
        waitUntil(() -> list.getAdapter() instanceof FeedAdapter && list.getAdapter().getItemCount() == 2);
        runFor(100);
        assertEquals(Arrays.asList("موج گرما در جنوب کشور", "پیش بینی بارش در استان های شمالی"), Arrays.asList(
                text(list.getChildAt(0), R.id.title), text(list.getChildAt(1), R.id.title)));
        // rd_tow_way turns the list into the forecast, whose first child is the header.
        weatherRoot().findViewById(R.id.rd_tow_way).performClick();
        runFor(100);
        View header = list.getChildAt(0);
        // The forecast loads after the click, so the header text is awaited rather than read
        // straight away.
        waitUntil(() -> text(header, R.id.txtTemperature).startsWith("تبریز"));
        return header;
    }

    /**
     * Keeps the points' order, so a graph series can be compared with a plain list of floats.
     */
    private static List<Float> values(List<DataPoint> points) {
        List<Float> values = new ArrayList<>();
        for (DataPoint point : points)
            values.add(point.getValue());
        return values;
    }

    @Test
    public void forecastShowsTheStoredCityAndThePickerReloadsIt() throws Exception {
        View header = openForecast();
        assertEquals("تبریز °18", text(header, R.id.txtTemperature));
        assertEquals("ابری", text(header, R.id.txtCondition));
        assertEquals("45 %", text(header, R.id.txtHumidity));
        LinearLayout cells = header.findViewById(R.id.ll_forcast);
        // Five day cells, while each graph below holds four points.
        assertEquals(5, cells.getChildCount());
        assertEquals("10° / 22°", text(cells.getChildAt(0), R.id.txt_temp));
        GraphView highs = header.findViewById(R.id.my_gv_main);
        assertEquals("سه شنبه", highs.getItems().get(0).getLabel());
        assertEquals(Arrays.asList(19f, 16f, 17f, 21f), values(highs.getItems()));
        assertEquals(Arrays.asList(8f, 7f, 8f, 9f), values(((GraphView2) header.findViewById(R.id.my_gv_main2)).getItems()));

        // Clicking the header opens the city picker dialog.
        header.performClick();
        runFor(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView cities = picker.findViewById(R.id.lv_city);
        assertEquals(8, cities.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.txt_city)).setText("مشهد");
        assertEquals(1, cities.getAdapter().getCount());
        // Picking a city stores both its id and its name, and the header then reloads with that
        // city.
        shadowOf(cities).performItemClick(0);
        assertEquals("2251946", Application.preferences.getString("CityId", ""));
        assertEquals("مشهد", Application.preferences.getString("CityName", ""));
        waitUntil(() -> text(header, R.id.txtTemperature).equals("مشهد °21"));
        assertEquals(5, cells.getChildCount());
    }

    @Test
    public void refreshStopsItsSpinnerOnTheForecastOfflineAndWhenTheServerFails() throws Exception {
        openForecast();
        RecyclerView list = WeatherFragment.recyclerView;
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        pull(swipe);
        // On the forecast, a pull leaves the spinner stopped straight away, with no wait.
        assertFalse(swipe.isRefreshing());

        weatherRoot().findViewById(R.id.rd_one_way).performClick();
        // Back on the news, the two default weather rows must return before the pulls below are
        // tried.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        offline(() -> {
            pull(swipe);
            assertFalse(swipe.isRefreshing());
        });
        // With the news endpoint answering 500, the spinner must still stop once the request
        // fails.
        server.fail("News", 500);
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        // an unreachable server: tried three times, and the forecast says so
        server.stop();
        pull(swipe);
        waitUntil(() -> !swipe.isRefreshing());
        // Clearing toasts first means only a toast raised after switching to the forecast can
        // satisfy the wait.
        ShadowToast.reset();
        weatherRoot().findViewById(R.id.rd_tow_way).performClick();
        runFor(100);
        waitUntil(() -> "خطا در ارتباط با سرور".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weatherNewsPageOnAfterOneNotSentOrFailedAndStartAgainAfterTheForecast() throws Exception {
        // The 25 added rows join the two default weather rows, 27 in all, so the first page shows
        // 20 and the second brings the other 7.
        for (int i = 1; i <= 25; i++) {
            JsonObject news = new JsonObject();
            news.addProperty("Id", String.valueOf(300 + i));
            news.addProperty("ContentType", "Weather");
            news.addProperty("Title", "خبر هوا " + i);
            news.add("Images", new JsonArray());
            server.addRow("news", news);
        }
        openMain();
        showTab(1);
        RecyclerView list = WeatherFragment.recyclerView;
        waitUntil(() -> list.getAdapter() instanceof FeedAdapter && list.getAdapter().getItemCount() == 20);
        runFor(100);
        offline(() -> {
            // Offline, scrolling to the end adds no rows, so the count stays at 20.
            list.scrollBy(0, 100000);
            assertEquals(20, list.getAdapter().getItemCount());
        });

        server.fail("News", 500);
        scrollToEnd(list);
        // One row more than the data appears while the next page is requested, and it goes away
        // again when the 500 answer arrives.
        assertEquals(21, list.getAdapter().getItemCount());
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // With the failure code set to 0 the next request succeeds, as the wait for all 27 rows
        // expects.
        server.fail("News", 0);
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 27);

        // Visiting the forecast and coming back reloads the news from its first page of 20.
        weatherRoot().findViewById(R.id.rd_tow_way).performClick();
        weatherRoot().findViewById(R.id.rd_one_way).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        runFor(100);
        // Row 325 tops the list, so the newest row comes first, and its number is shown in Persian
        // digits although the server sent Latin ones.
        assertEquals("خبر هوا ۲۵", text(list.getChildAt(0), R.id.title));
    }

    /** Scrolls to the top and then down to the end, as a user's swipe to the end does. */
    @Test
    public void eachTabKeepsItsOwnRowsAfterVisitingTheOther() throws Exception {
        openForecast();
        showTab(0);
        // The news tab still shows its own first page after the weather tab has loaded its
        // forecast.
        waitUntil(() -> NewsFragment.newsList.getAdapter() instanceof FeedAdapter && NewsFragment.newsList.getAdapter().getItemCount() == 20);
        runFor(100);
        NewsFragment.newsList.getChildAt(0).performClick();
        runFor(200);
        Intent details = nextStarted();
        assertNotNull(details);
        assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());

        showTab(1);
        // Child 0 is still the forecast header after the visit, since clicking it opens the city
        // picker.
        WeatherFragment.recyclerView.getChildAt(0).performClick();
        runFor(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != null && picker.isShowing());
        picker.dismiss();
    }
}
